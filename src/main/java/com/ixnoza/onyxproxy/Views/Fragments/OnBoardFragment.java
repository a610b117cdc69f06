/*
 * Shows a three-page introduction in a ViewPager with a tab indicator, and on the last page swaps
 * the Next and Skip controls for a Get Started button. onCreate builds the page list once from
 * string and drawable resources, and onCreateView binds the views and hands that same list to the
 * inner PagerAdapter. Page changes go through the page-change listener into setupScreen, which
 * toggles visibility. Get Started opens EntranceActivity, stores true under Key.lka8 and finishes
 * the host activity. The list must exist before onCreateView runs, because the adapter and the
 * last-page checks both read its size.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnoza.onyxproxy.Models.ViewPagerModel;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Views.EntranceActivity;

import java.util.ArrayList;
import java.util.List;

public class OnBoardFragment extends Fragment {

    private ViewPager mViewPager;
    private TabLayout mTabIndicator;
    private Button mNextButton;
    private Button mGetStartedButton;
    private TextView mSkipButton;
    private OnBoardPagerAdapter mOnBoardPagerAdapter;

    private Animation mAnimation;

    /**
     * Page models in display order, shared by the adapter and by isLastScreen, whose last index is
     * size - 1 (2 with the three pages added in onCreate).
     */
    private List<ViewPagerModel> mOnBoardItems;

    private DefaultSharedPreference mSharedPreference;

    public static OnBoardFragment newInstance() {
        return new OnBoardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOnBoardItems = new ArrayList<>();

        mSharedPreference = DefaultSharedPreference.getInstance(getActivity());

        // The app name is a format argument in each description; the second page passes it twice,
        // so that string takes two arguments.
        mOnBoardItems.add(new ViewPagerModel(getString(R.string.onboard_speed_title),
                getString(R.string.onboard_speed_text, getString(R.string.app_name)),
                R.drawable.onboard_speed));

        mOnBoardItems.add(new ViewPagerModel(getString(R.string.onboard_secure_title),
                getString(R.string.onboard_secure_text, getString(R.string.app_name), getString(R.string.app_name)),
                R.drawable.onboard_security));

        mOnBoardItems.add(new ViewPagerModel(getString(R.string.onboard_free_title),
                getString(R.string.onboard_free_text, getString(R.string.app_name)),
                R.drawable.onboard_free_to_use));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_onboard, container, false);

        mViewPager = view.findViewById(R.id.view_pager);
        mTabIndicator = view.findViewById(R.id.tab_indicator);
        mNextButton = view.findViewById(R.id.next_button);
        mGetStartedButton = view.findViewById(R.id.get_started_button);
        mSkipButton = view.findViewById(R.id.skip_button);

        // Loaded once and replayed on the Get Started button each time the last page is selected.
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.button_animation);

        setupLayoutViewComponents();

        return view;
    }

    private void setupLayoutViewComponents() {
        mOnBoardPagerAdapter = new OnBoardPagerAdapter(mOnBoardItems);


        mViewPager.setAdapter(mOnBoardPagerAdapter);
        // The tab indicator builds its tabs from the adapter, one per page, and follows the
        // pager's position.
        mTabIndicator.setupWithViewPager(mViewPager);

        setupViewPagerListener();
        setupButtons();
    }

    private void setupViewPagerListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The controls change only when a page is selected, so their state on the first
                // page comes from the layout itself.
                setupScreen(isLastScreen(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupButtons() {
        mNextButton.setOnClickListener(view -> {

            // Moves one page forward; on the last page the click does nothing, because the Get
            // Started button takes over there.
            int position = mViewPager.getCurrentItem();
            if (!isLastScreen()) {
                mViewPager.setCurrentItem(position + 1);
            }
        });

        // Jumps straight to the last index (2 with three pages); that selection fires
        // onPageSelected, which reveals Get Started.
        mSkipButton.setOnClickListener(view -> mViewPager.setCurrentItem(mOnBoardItems.size() - 1));

        mGetStartedButton.setOnClickListener(view -> {
            // The entrance screen is started before the flag is written and the host activity is
            // finished, so the user lands there rather than on an empty back stack.
            Intent intent = new Intent(getActivity(), EntranceActivity.class);
            startActivity(intent);

            setOnBoardingCompletedSharedPreferences();
            getActivity().finish();
        });
    }

    private void setOnBoardingCompletedSharedPreferences() {
        mSharedPreference.put(DefaultSharedPreference.Key.lka8, true);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden controls' space, so the layout does not shift
     * between pages.
     */
    private void setupScreen(boolean isLastScreen) {
        if (isLastScreen) {
            mNextButton.setVisibility(View.INVISIBLE);
            mTabIndicator.setVisibility(View.INVISIBLE);
            mSkipButton.setVisibility(View.INVISIBLE);
            mGetStartedButton.setVisibility(View.VISIBLE);
            mGetStartedButton.startAnimation(mAnimation);
        } else {
            mGetStartedButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mSkipButton.setVisibility(View.VISIBLE);
            mTabIndicator.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLastScreen() {
        return isLastScreen(mViewPager.getCurrentItem());
    }

    /**
     * With three items only position 2 counts as last.
     */
    private boolean isLastScreen(int position) {
        return position == mOnBoardItems.size() - 1;
    }

    /**
     * Inflates a fresh page view for each position. The view itself is the key object, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class OnBoardPagerAdapter extends PagerAdapter {

        private final List<ViewPagerModel> mBoardItemModelList;

        public OnBoardPagerAdapter(List<ViewPagerModel> mBoardItemModelList) {
            this.mBoardItemModelList = mBoardItemModelList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_pager_screen_item, container, false);

            ImageView imageView = view.findViewById(R.id.intro_image);
            TextView titleView = view.findViewById(R.id.intro_title);
            TextView descriptionView = view.findViewById(R.id.intro_description);

            titleView.setText(mBoardItemModelList.get(position).getTitle());
            descriptionView.setText(mBoardItemModelList.get(position).getDescription());
            imageView.setImageResource(mBoardItemModelList.get(position).getImageId());

            // The adapter adds the page to the container itself before returning it, as
            // PagerAdapter requires.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mBoardItemModelList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
