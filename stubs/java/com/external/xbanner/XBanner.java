// Stand-in for the framework's vendored XBanner carousel (see the class comment).
package com.external.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XBanner carousel (vendored in the framework): a ViewPager of ImageViews that
 * the caller's XBannerAdapter fills, turning to the next page every 5 s with the set page change
 * duration, showing the current page's tip and reporting item clicks.
 */
public class XBanner extends FrameLayout {
    private static final int INTERVAL = 5000;

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }

    private final ViewPager pager;
    private final TextView tip;
    private final Pages pages = new Pages();
    private List<?> models = new ArrayList<Object>();
    private List<String> tips = new ArrayList<String>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener onItemClickListener;
    private int pageChangeDuration = 250;

    /**
     * After the last page this scrolls back to page 0, where the library's XBanner loops onward
     * endlessly; the timer also keeps running while the user touches the pager, and no indicator
     * dots are drawn.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (models.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % models.size(), true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tip = new TextView(context);
        tip.setBackgroundColor(0x66000000);
        tip.setTextColor(0xFFFFFFFF);
        tip.setSingleLine(true);
        tip.setEllipsize(TextUtils.TruncateAt.END);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tip.setPadding(pad, pad / 2, pad, pad / 2);
        tip.setVisibility(GONE);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        useScrollDuration();
    }

    /** How long, in ms, turning from one page to the next takes. */
    public void setPageChangeDuration(int duration) {
        pageChangeDuration = duration;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** One page per model; tips, in the same order, are the pages' captions. */
    public void setData(List<?> models, List<String> tips) {
        this.models = models == null ? new ArrayList<Object>() : new ArrayList<Object>(models);
        this.tips = tips == null ? new ArrayList<String>() : new ArrayList<String>(tips);
        pages.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        showTip(0);
        startAutoPlay();
    }

    /** Sets who loads each page's image, and (re)loads the pages with it. */
    public void setmAdapter(XBannerAdapter adapter) {
        mAdapter = adapter;
        pages.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private void startAutoPlay() {
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, INTERVAL);
    }

    private void showTip(int position) {
        String text = position < tips.size() ? tips.get(position) : null;
        tip.setText(text);
        tip.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** ViewPager takes its page turn time from its private Scroller; this one uses pageChangeDuration. */
    private void useScrollDuration() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, pageChangeDuration);
                }
            });
        } catch (Exception e) {
            // the pager keeps its own duration
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(XBanner.this, position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, image, position);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
