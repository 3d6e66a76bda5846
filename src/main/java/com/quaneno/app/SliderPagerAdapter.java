package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pager of home banners. Each page is an ImageView made here, which is also the page's key
 * object. A tap acts on the banner's type: "webview" opens data in a custom tab, "intent" starts
 * the screen named by intent_class with data as "key:value,..." string extras. Other types do
 * nothing.
 */
public class SliderPagerAdapter extends PagerAdapter {

    private Context context;
    private List<SliderPojo> sliders;

    public SliderPagerAdapter(List<SliderPojo> sliders, Context context) {
        this.sliders = sliders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final SliderPojo slider = sliders.get(position);

        ImageView bannerView = new ImageView(context);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);

        Picasso.get().load(slider.getHorizontalImage())
                .placeholder(R.drawable.pubg_banner)
                .error(R.drawable.pubg_banner)
                .into(bannerView);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slider.getType().equals("webview")) {
                    CustomTabs.openTab(context, slider.getData());
                } else if (slider.getType().equals("intent")) {
                    // Both qualified and short names are accepted, e.g. "MyMatches".
                    String className = slider.getIntentClass();
                    if (!className.contains("com.quaneno.app")) {
                        className = "com.quaneno.app." + className;
                    }

                    Intent intent = null;
                    try {
                        intent = new Intent(context, Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A class name that cannot be resolved is ignored.
                    if (intent == null) return;

                    String parameters = slider.getData();
                    if (!parameters.isEmpty()) {
                        String[] param = parameters.split(",");
                        for (int i = 0; i < param.length; i++) {
                            String[] value = param[i].split(":");
                            intent.putExtra(value[0], value[1]);
                        }
                    }
                    context.startActivity(intent);
                }
            }
        });

        container.addView(bannerView, 0);
        return bannerView;
    }
}
