/*
 * Integer codes for HTTP verbs, 1 to 5, passed as @HttpMethod-annotated int parameters.
 */
package com.miretix.okhttplib;

public @interface HttpMethod {
    int GET = 1;

    int POST = 2;

    int PUT = 3;

    int DELETE = 4;

    int PATCH = 5;
}
