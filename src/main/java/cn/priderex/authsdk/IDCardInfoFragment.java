/*
 * Shows the recognized name, card number and validity passed in the arguments, beside a two-page
 * swipeable gallery of the front and back images. Those images are decoded from the static
 * PriderexAuthSDK byte fields. A row of dots follows the selected page: initDots builds one dot
 * per adapter page, and the page listener lights the dot at position modulo that count. The retake
 * and next buttons forward to the hosting BeginAuthenticationActivity and do nothing under any
 * other host.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.view.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;

public class IDCardInfoFragment extends BaseFragment {

    private GalleryViewPager viewPager;
    private LinearLayout nameLayout;
    private TextView nameText;
    private View nameDivider;
    private LinearLayout cardNoLayout;
    private TextView cardNoText;
    private View cardNoDivider;
    private LinearLayout dateLayout;
    private TextView dateText;
    private Button retakeButton;
    private Button nextButton;
    private LinearLayout dotLayout;
    private TextView titleText;
    /**
     * Filled by initDots; dotCount stays 0 until then, so the page listener loops zero times
     * before the dots exist.
     */
    private List<ImageView> dots = new ArrayList<ImageView>();
    int dotCount = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied against
        // the container.
        View view = inflater.inflate(R.layout.idcard_info_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_top);
        viewPager = (GalleryViewPager) view.findViewById(R.id.view_pager);
        nameLayout = (LinearLayout) view.findViewById(R.id.layout_name);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        nameDivider = view.findViewById(R.id.tv_view1);
        cardNoLayout = (LinearLayout) view.findViewById(R.id.layout_cardno);
        cardNoText = (TextView) view.findViewById(R.id.tv_cardNo);
        cardNoDivider = view.findViewById(R.id.tv_view2);
        dateLayout = (LinearLayout) view.findViewById(R.id.layout_date);
        dateText = (TextView) view.findViewById(R.id.tv_cardDate);
        retakeButton = (Button) view.findViewById(R.id.retake_btn);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        dotLayout = (LinearLayout) view.findViewById(R.id.dot_linear);

        retakeButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        nextButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
        nextButton.setTextColor(PriderexAuthSDK.buttonTextColor);

        // The fragment must be created with an arguments Bundle holding the keys idName, idNo and
        // idDate.
        Bundle bundle = getArguments();
        String idName = bundle.getString("idName");
        String idNo = bundle.getString("idNo");

        String idDate = bundle.getString("idDate");

        nameText.setText(idName);
        cardNoText.setText(idNo);
        dateText.setText(idDate);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setNarrowFactor(1.0f);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Runs after the adapter is attached because the dot count is read from pagerAdapter.
        initDots();
    }

    /**
     * Both buttons hand the action to the hosting activity; this fragment keeps no state of its
     * own for them.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Activity activity = IDCardInfoFragment.this.getActivity();
            if (id == R.id.retake_btn) {
                if (activity instanceof BeginAuthenticationActivity) {
                    ((BeginAuthenticationActivity) activity).retakeIdCard();
                }
            } else if (id == R.id.next_btn) {
                if (activity instanceof BeginAuthenticationActivity) {
                    ((BeginAuthenticationActivity) activity).btnNext(v);
                }
            }
        }
    };

    GalleryViewPager.PageChangeListener pageChangeListener = new GalleryViewPager.PageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotCount; i++) {
                // Position modulo dotCount maps a page to its dot; with 2 dots, position 1 lights
                // dot 1 and darkens dot 0.
                if (position % dotCount == i) {
                    dots.get(i).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_light));
                } else {
                    dots.get(i).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_dark));
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Two fixed pages: position 0 shows the front image, position 1 the back.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public float getPageWidth(int position) {
            // Each page takes 0.9 of the pager width, so on a 1000-pixel pager a page is 900
            // pixels and 100 pixels of the neighbour show.
            return 0.9f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns and destroyItem
            // removes from the container.
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            if (position == 0) {
                // The bitmap is decoded from the bytes each time a page is created; a side with no
                // bytes keeps the layout's default image.
                if (PriderexAuthSDK.idCardFrontData != null) {
                    imageView.setImageBitmap(SDKUtil.Bytes2Bimap(PriderexAuthSDK.idCardFrontData));
                }
            } else if (position == 1) {
                if (PriderexAuthSDK.idCardBackData != null) {
                    imageView.setImageBitmap(SDKUtil.Bytes2Bimap(PriderexAuthSDK.idCardBackData));
                }
            }
            container.addView(view);
            return view;
        }
    };

    /**
     * Adds one 15×15-pixel dot per page with 10-pixel side margins, lighting the first to match
     * the initial page 0.
     */
    public void initDots() {
        dotCount = pagerAdapter.getCount();
        for (int i = 0; i < dotCount; i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.height = 15;
            params.width = 15;
            if (i == 0) {
                img.setBackground(getActivity().getResources().getDrawable(R.drawable.dot_light));
            } else {
                img.setBackground(getActivity().getResources().getDrawable(R.drawable.dot_dark));
            }
            dotLayout.addView(img, params);
            dots.add(img);
        }
    }
}
