// Stand-in for the BGABanner library's banner view: local drawables shown as pages of a ViewPager.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BGABanner extends FrameLayout {

    private final ViewPager viewPager;
    private int[] resIds = new int[0];
    private BGALocalImageSize imageSize;
    private ImageView.ScaleType scaleType;
    private Delegate delegate;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... resIds) {
        this.imageSize = size;
        this.scaleType = scaleType;
        this.resIds = resIds == null ? new int[0] : resIds;
        // Unlike the library's banner, this one never turns pages by itself, does not loop past
        // the last page and draws no indicator dots; pages change only when swiped or set through
        // setCurrentItem.
        viewPager.setAdapter(new Adapter());
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public int getItemCount() {
        return resIds.length;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    private ImageView createPage(final int position) {
        final ImageView iv = new ImageView(getContext());
        iv.setScaleType(scaleType);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resIds[position], opts);
        int sample = 1;
        if (imageSize != null) {
            int w = Math.max(imageSize.maxWidth, (int) imageSize.minWidth);
            int h = Math.max(imageSize.maxHeight, (int) imageSize.minHeight);
            while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), resIds[position], opts));
        iv.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onBannerItemClick(BGABanner.this, iv, null, position);
                }
            }
        });
        return iv;
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
