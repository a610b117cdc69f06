package com.ixnoza.onyxproxy.Models;

/**
 * One onboarding page: its title, its description and the drawable shown above them.
 */
public class ViewPagerModel {
    private final String mTitle;
    private final String mDescription;
    private final int mImageId;

    public ViewPagerModel(String title, String description, int imageId) {
        mTitle = title;
        mDescription = description;
        mImageId = imageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getImageId() {
        return mImageId;
    }
}
