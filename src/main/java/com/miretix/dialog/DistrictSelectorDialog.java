/*
 * Shows a dialog anchored to the bottom of the screen with three side-by-side columns, where
 * choosing a row in one column asks a subclass to fill the column to its right. A show() after
 * construction calls setProvinceData. Each list setter that receives entries clicks its first row.
 * That click stores the index, repaints the column and calls setCityData or setDistrictData for
 * the next level. A district click ends the chain by passing the three chosen names to onData with
 * isCommit false. The cancel and confirm texts report through onData with isCommit true and
 * dismiss the dialog; all of these read the shared lists and selected indices.
 */
package com.miretix.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.miretix.library.R;
import com.miretix.util.HolderUtil;

import java.util.ArrayList;

/**
 * The constructor builds the window, shows it and hides it again, so an instance is ready to show
 * as soon as the constructor returns.
 */
public abstract class DistrictSelectorDialog extends AlertDialog {
    private Context context;
    private TextView tvTitle, tvCancel, tvCommit;
    private ListView lvProvince, lvCity, lvDistrict;
    private ProvinceAdap provinceAdap;
    private CityAdap cityAdap;
    private DistrictAdap districtAdap;
    /**
     * Stores the province index, repaints the column so only that row takes selColor, and scrolls
     * it into view. It then asks the subclass for that province's cities. The view argument is
     * never read, so callers may pass a null view.
     */
    private AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selProvincePosition = position;
            provinceAdap.notifyDataSetChanged();
            lvProvince.setSelection(position);
            setCityData(position);
        }
    };
    /**
     * Same pattern one level down: the city index is stored and setDistrictData is asked for that
     * city's districts.
     */
    private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selCityPosition = position;
            cityAdap.notifyDataSetChanged();
            lvCity.setSelection(position);
            setDistrictData(position);
        }
    };
    /**
     * Ends the cascade and reports the three selected names with isCommit false, leaving the
     * dialog open. It reads provinceList and cityList at the stored indices, so both must still
     * hold entries at those positions.
     */
    private AdapterView.OnItemClickListener districtItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selDistrictPosition = position;
            districtAdap.notifyDataSetChanged();
            lvDistrict.setSelection(position);
            onData(false, provinceList.get(selProvincePosition), cityList.get(selCityPosition), districtList.get(selDistrictPosition));
        }
    };
    /**
     * Selected index per column, read by the adapters to colour rows and by the confirm text. Each
     * starts at 0 and is changed only by its own column's click listener.
     */
    private int selProvincePosition, selCityPosition, selDistrictPosition;
    /**
     * The adapters read these fields directly, so the set*List methods change only their contents,
     * through clear and addAll.
     */
    private ArrayList<String> provinceList, cityList, districtList;
    /**
     * Row text colours: selColor for the row at the column's selected index, defColor for every
     * other row.
     */
    private int defColor, selColor;

    /**
     * The theme string becomes the title text. The lists are created before setContentView because
     * the adapters it installs read them for their counts.
     */
    public DistrictSelectorDialog(Context context, String theme) {
        super(context);
        this.context = context;
        this.defColor = ContextCompat.getColor(context, R.color.text_def_gray);
        this.selColor = ContextCompat.getColor(this.context, R.color.water_blue);
        this.provinceList = new ArrayList<>();
        this.cityList = new ArrayList<>();
        this.districtList = new ArrayList<>();
        setContentView(theme);
    }

    /**
     * Only rows bound after this call use the new colours. No refresh is requested, so visible
     * rows keep their old colours until their column is next repainted.
     */
    public void setTextColor(int defColor, int selColor) {
        this.defColor = defColor;
        this.selColor = selColor;
    }

    /**
     * 设置上保存栏的字体颜色
     */
    public void setActionBarStyle(int titleColor, int cancelColor, int commitColor) {
        try {
            tvTitle.setTextColor(titleColor);
            tvCancel.setTextColor(cancelColor);
            tvCommit.setTextColor(commitColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否显示上保存栏，默认显示true
     *
     * @param isShowActionBar true显示;false不显示
     */
    public void setShowActionBar(boolean isShowActionBar) {
        // The parent of tvCancel is the bar holding all three action texts, so hiding it removes
        // the title too. The divider below is a separate child of the root and stays visible.
        LinearLayout linearLayout = (LinearLayout) tvCancel.getParent();
        if (isShowActionBar) linearLayout.setVisibility(View.VISIBLE);
        else linearLayout.setVisibility(View.GONE);
    }

    private LinearLayout getLayout() {
        // 10 dp converted to pixels, used on all four sides of each action-bar text.
        int padding = dip2px(this.context, 10);
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xffffffff);
        HolderUtil.setLayoutParams(linearLayout, -1, -1, 0, 0);

        LinearLayout actionBar = new LinearLayout(this.context);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setGravity(Gravity.CENTER);
        HolderUtil.setLayoutParams(actionBar, -1, -2, 0, 0);

        tvCancel = new TextView(this.context);
        tvCancel.setPadding(padding, padding, padding, padding);
        tvCancel.setText("取消");
        tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        HolderUtil.setLayoutParams(tvCancel, -2, -2, 0, 0);

        tvTitle = new TextView(this.context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(padding, padding, padding, padding);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        HolderUtil.setLayoutParams(tvTitle, 0, -2, 1, 0);

        tvCommit = new TextView(this.context);
        tvCommit.setPadding(padding, padding, padding, padding);
        tvCommit.setText("确定");
        tvCommit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        HolderUtil.setLayoutParams(tvCommit, -2, -2, 0, 0);

        View line = new View(this.context);
        line.setBackgroundColor(ContextCompat.getColor(this.context, R.color.divide));
        HolderUtil.setLayoutParams(line, -1, 1, 0, 0);

        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBaselineAligned(false);
        HolderUtil.setLayoutParams(container, -1, -1, 0, 0);

        // The three columns get identical settings and layout arguments, so they are built alike,
        // side by side in container.
        lvProvince = new ListView(this.context);
        lvProvince.setBackgroundColor(0xffffffff);
        lvProvince.setDivider(null);
        lvProvince.setVerticalScrollBarEnabled(false);
        HolderUtil.setLayoutParams(lvProvince, 0, -1, 1, 0);
        lvCity = new ListView(this.context);
        lvCity.setBackgroundColor(0xffffffff);
        lvCity.setDivider(null);
        lvCity.setVerticalScrollBarEnabled(false);
        HolderUtil.setLayoutParams(lvCity, 0, -1, 1, 0);
        lvDistrict = new ListView(this.context);
        lvDistrict.setBackgroundColor(0xffffffff);
        lvDistrict.setDivider(null);
        lvDistrict.setVerticalScrollBarEnabled(false);
        HolderUtil.setLayoutParams(lvDistrict, 0, -1, 1, 0);

        container.addView(lvProvince);
        container.addView(lvCity);
        container.addView(lvDistrict);

        actionBar.addView(tvCancel);
        actionBar.addView(tvTitle);
        actionBar.addView(tvCommit);

        linearLayout.addView(actionBar);
        linearLayout.addView(line);
        linearLayout.addView(container);
        return linearLayout;
    }

    private void setContentView(String theme) {
        // show() runs the dialog's first-time creation before the custom content is set, so that
        // creation cannot replace it. cancel() then hides the dialog so the constructor does not
        // leave it on screen. At this point provinceAdap is still null, so the show override
        // requests no data.
        show();
        cancel();
        Window window = getWindow();
        window.setContentView(getLayout());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomEnterAndExit);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full screen width and, for now, a third of the height, e.g. 640 px on a 1920 px tall
        // display. ProvinceAdap replaces this height once the last province row is bound.
        attributes.width = this.context.getResources().getDisplayMetrics().widthPixels;
        attributes.height = this.context.getResources().getDisplayMetrics().heightPixels / 3;
        window.setAttributes(attributes);

        // Runs after the window content is set, because setData uses the lists and texts created
        // by getLayout.
        setData(theme);
    }

    private void setData(String theme) {
        this.provinceList = new ArrayList<>();
        this.provinceAdap = new ProvinceAdap(this.context);
        this.lvProvince.setAdapter(this.provinceAdap);
        this.lvProvince.setOnItemClickListener(this.provinceItemClickListener);
        // When a drag or fling comes to rest, the row at the top of the column is clicked, so
        // scrolling selects it and starts the cascade below. The child-count check skips an empty
        // column.
        this.lvProvince.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Refreshed on every scroll callback so the idle handler clicks the current top row.
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lvProvince.getChildCount() != 0) {
                    lvProvince.performItemClick(view, firstVisibleItem, firstVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });
        this.cityList = new ArrayList<>();
        this.cityAdap = new CityAdap(this.context);
        this.lvCity.setAdapter(this.cityAdap);
        this.lvCity.setOnItemClickListener(this.cityItemClickListener);
        // Same scroll-to-select rule for cities; a city chosen this way reloads the districts.
        this.lvCity.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lvCity.getChildCount() != 0) {
                    lvCity.performItemClick(view, firstVisibleItem, firstVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });
        this.districtList = new ArrayList<>();
        this.districtAdap = new DistrictAdap(this.context);
        this.lvDistrict.setAdapter(this.districtAdap);
        this.lvDistrict.setOnItemClickListener(this.districtItemClickListener);
        // For districts, the resulting click reports the selection through onData with isCommit
        // false.
        this.lvDistrict.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lvDistrict.getChildCount() != 0) {
                    lvDistrict.performItemClick(view, firstVisibleItem, firstVisibleItem);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
            }
        });
        tvTitle.setText(theme);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three empty strings with isCommit true are how onData tells a cancel from a
                // commit.
                DistrictSelectorDialog.this.onData(true, "", "", "");
                DistrictSelectorDialog.this.dismiss();
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list that is still empty, or has no entries for the choice above it, gives "".
                onData(true, at(provinceList, selProvincePosition), at(cityList, selCityPosition), at(districtList, selDistrictPosition));
                DistrictSelectorDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // During construction provinceAdap is still null, so provinces are first requested on a
        // later show and then again on every show after it.
        if (this.provinceAdap != null) setProvinceData();
    }

    /**
     * Expected to load the provinces and hand them to setProvinceList.
     */
    protected abstract void setProvinceData();

    /**
     * position indexes provinceList; the cities are expected back through setCityList.
     */
    protected abstract void setCityData(int position);

    /**
     * position indexes cityList; the districts are expected back through setDistrictList.
     */
    protected abstract void setDistrictData(int position);

    /**
     * @param isCommit true时对话框随之关闭（取消时其余参数都是""）；false时为区域列表点击
     */
    protected abstract void onData(boolean isCommit, String provinceData, String cityData, String districtData);

    public void setProvinceList(ArrayList<String> provinceList) {
        // Null or empty input is ignored and the previous provinces stay. Otherwise the first-row
        // click resets selProvincePosition to 0 and starts the city and district cascade.
        if (provinceList == null || provinceList.size() == 0) return;
        this.provinceList.clear();
        this.provinceList.addAll(provinceList);
        this.provinceAdap.notifyDataSetChanged();
        lvProvince.performItemClick(lvProvince.getChildAt(0),0,0);
    }

    /**
     * An empty list empties the column, and for cities the district column too, so nothing of the
     * previous choice stays.
     */
    public void setCityList(ArrayList<String> cityList) {
        // Null leaves the column unchanged. A non-empty list selects its first city, which in turn
        // asks for that city's districts.
        if (cityList == null) return;
        this.cityList.clear();
        this.cityList.addAll(cityList);
        this.cityAdap.notifyDataSetChanged();
        if (cityList.size() == 0) setDistrictList(new ArrayList<String>());
        else lvCity.performItemClick(lvCity.getChildAt(0),0,0);
    }

    public void setDistrictList(ArrayList<String> districtList) {
        if (districtList == null) return;
        this.districtList.clear();
        this.districtList.addAll(districtList);
        this.districtAdap.notifyDataSetChanged();
        // An empty list leaves the column blank and reports nothing. A non-empty one selects its
        // first entry, which reports through onData with isCommit false.
        if (districtList.size() != 0) lvDistrict.performItemClick(lvDistrict.getChildAt(0),0,0);
    }

    private static String at(ArrayList<String> list, int position) {
        // Covers an index left over from a longer list: selCityPosition 3 with a two-entry
        // cityList gives "" instead of an index error.
        return position < list.size() ? list.get(position) : "";
    }

    /**
     * When the last province row is bound, the window is resized to the title height plus seven
     * row heights. A row not yet measured is measured first, so its height is never 0.
     */
    private class ProvinceAdap extends BaseAdapter {
        private Context context;

        public ProvinceAdap(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return provinceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; only this adapter creates rows for this column, so
            // it is a TextView.
            TextView tv = null;
            if (convertView == null) {
                tv = new TextView(this.context);
            } else {
                tv = (TextView) convertView;
            }
            tv.setGravity(Gravity.CENTER);
            // Padding here is in raw pixels, unlike the dp-based padding of the action bar.
            tv.setPadding(10, 10, 10, 10);
            tv.setText(provinceList.get(position));
            if (position == getCount() - 1) {
                //调整列表Dialog高度==title height+7*item.height
                if (tv.getMeasuredHeight() == 0) tv.measure(0, 0);
                // For example, 40 px rows and a 60 px title give 7 * 40 + 60 = 340 px. A title
                // that has not been measured yet adds 0.
                int itemHeight = tv.getMeasuredHeight();
                Window window = DistrictSelectorDialog.this.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = DistrictSelectorDialog.this.context.getResources().getDisplayMetrics().widthPixels;
                attributes.height = itemHeight * 7 + tvTitle.getMeasuredHeight();
                window.setAttributes(attributes);
            }
            // The colour is set on every bind because a recycled row may still carry the colour of
            // its previous position.
            if (position == selProvincePosition) {
                tv.setTextColor(selColor);
            } else {
                tv.setTextColor(defColor);
            }
            return tv;
        }
    }

    /**
     * Builds rows the same way as ProvinceAdap, over cityList, but does not resize the window.
     */
    private class CityAdap extends BaseAdapter {
        private Context context;

        public CityAdap(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null) {
                tv = new TextView(this.context);
            } else {
                tv = (TextView) convertView;
            }
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(cityList.get(position));
            if (position == selCityPosition) {
                tv.setTextColor(selColor);
            } else {
                tv.setTextColor(defColor);
            }
            return tv;
        }
    }

    /**
     * Same as CityAdap, over districtList.
     */
    private class DistrictAdap extends BaseAdapter {
        private Context context;

        public DistrictAdap(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return districtList.size();
        }

        @Override
        public Object getItem(int position) {
            return districtList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            if (convertView == null)
                tv = new TextView(this.context);
            else tv = (TextView) convertView;
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(10, 10, 10, 10);
            tv.setText(districtList.get(position));
            if (position == selDistrictPosition) {
                tv.setTextColor(selColor);
            } else {
                tv.setTextColor(defColor);
            }
            return tv;
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
