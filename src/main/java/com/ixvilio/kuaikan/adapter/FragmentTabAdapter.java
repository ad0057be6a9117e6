/*
 * Couples a TabHost with a ViewPager: each tab gets an empty placeholder view, and the pager
 * supplies the real page as a Fragment built from the class registered with addTab. Tab selection
 * drives the pager through onTabChanged, which maps tab index to page index; this only holds
 * because tabs and TabInfo entries are added in the same order. The constructor registers the
 * adapter as the tab listener and the pager adapter. styleTabs reaches only the tabs already
 * added, so it belongs after the addTab calls.
 */
package com.ixvilio.kuaikan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixvilio.kuaikan.R;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;

/**
 * 
 * @ClassName: FragmentTabAdapter  
 * @Description: TabHost 配合 ViewPager 主要是让 TabHost 能够灵活配置 Fragment
 */
public final class FragmentTabAdapter extends FragmentPagerAdapter implements
        TabHost.OnTabChangeListener {
    
    /**
     * 为 TabHost 提供一个空的 View
     */
    private static final class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context context;
        
        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public final View createTabContent(String tag) {
            // Returns a blank view with no minimum size; the visible page comes from the ViewPager
            // instead.
            View v = new View(this.context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            
            return v;
        }
    }

    /**
     * 保存 Tab 和 Fragment 的映射
     */
    private static final class TabInfo {
        
        private final String tag;
        
        // Fragment 的类名
        private final Class<?> fragmentClass;
        
        // Bundle 的参数
        private final Bundle args;

        /**
         * 构造方法
         * @param label Tag 的标签，相当于页面的名称
         * @param fragmentClass Fragemnt的class
         */
        TabInfo(String label, Class<?> fragmentClass) {
            // args is always null, so fragments are instantiated without arguments.
            this.tag = label;
            this.fragmentClass = fragmentClass;
            this.args = null;
        }
    }

    /**
     * 获取 Context 的上下文对象
     */
    private final Context context;
    
    /**
     * 容纳子控件的 TabHost
     */
    private final TabHost tabHost;
    
    /**
     * 容纳子控件的 ViewPager
     */
    private final ViewPager viewPager;
    
    /**
     * 管理 Fragment 的数组。
     */
    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    
    /**
     * 标准构造函数
     * @param activity {@link FragmentActivity}
     * @param tabHost {@link TabHost}
     * @param viewPager {@link ViewPager}
     */
    public FragmentTabAdapter(FragmentActivity activity, 
            TabHost tabHost, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        
        this.context = activity;
        
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        
        this.tabHost.setOnTabChangedListener(this);
        this.viewPager.setAdapter(this);
    }
    
    /**
     * 添加一个新的标签和内容（只是作为一个占位使用）
     * @param tabSpec 
     * @param fragmentClass
     */
    public final void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass) {
        // TabHost.addTab rejects a spec that has no content source, so the dummy factory is
        // attached first.
        tabSpec.setContent(new DummyTabFactory(this.context));
        
        // 获取标签
        String tag = tabSpec.getTag();
        
        // 初始化 TabInfo
        TabInfo info = new TabInfo(tag, fragmentClass);
        // The position in this list equals the tab's index in the TabHost, which onTabChanged
        // relies on when it maps the current tab to a page.
        this.tabInfos.add(info);
       
        // 添加 Tab
        this.tabHost.addTab(tabSpec);
        notifyDataSetChanged();
    }
    
    /**
     * 样式化 Tab
     */
    public final void styleTabs() {
        // Styles only the tab views present now; tabs added later keep their default background.
        TabWidget tabWidget = this.tabHost.getTabWidget();
        
        int itemCount = tabWidget.getChildCount();
        
        for(int i = 0; i < itemCount; i++) {
            View v = tabWidget.getChildAt(i);
            v.setBackgroundResource(R.drawable.nav_bg_selector);
        }
    }
    
    @Override
    public final int getCount() {
        return this.tabInfos.size();
    }

    @Override
    public final Fragment getItem(int position) {
        TabInfo info = this.tabInfos.get(position);
        LogUtil.d(null, info.tag + " : getItem");
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, and
        // each call creates a new instance of the registered class.
        return Fragment.instantiate(this.context, info.fragmentClass.getName(), info.args);
    }

    @Override
    public final void onTabChanged(String tag) {
        // Uses the tab's index rather than its tag, so the second tab (index 1) moves the pager to
        // page 1.
        int position = this.tabHost.getCurrentTab();
        this.viewPager.setCurrentItem(position);
        
        LogUtil.v(null, tag + " : onTabChanged");

    }
}
