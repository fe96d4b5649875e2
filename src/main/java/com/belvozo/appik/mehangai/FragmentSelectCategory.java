/*
 * Lets the user pick an expense category, either from tabbed pages of top-level categories or from
 * a strip of recently used ones, and add new categories through a dialog. onCreate loads both
 * lists once from a CategoryLab, and onCreateView wires them to the pager and the recycler view.
 * Tapping a recent category hands it straight to the hosting ActivitySelectCategory. A reply from
 * the add dialog flows from onActivityResult to updateViews and then to the pager adapter's marked
 * position, so that only the affected tab page is rebuilt.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectCategory extends VisibleFragment {

    /**
     * Given to setTargetFragment and checked again in onActivityResult, so the add-category
     * dialog's reply can be told apart from other results.
     */
    private static final int ADD_CATEGORY_DIALOG_REQUEST_CODE = 0;
    private static final String ADD_CATEGORY_DIALOG_KEY = "com.belvozo.appik.mehangai.ADD_NEW_CATEGORY";

    ViewPager mViewPager;
    TabLayout mTabLayout;
    ImageButton mIBAddNewCategory;
    CategoryLab mCategoryLab;
    RecyclerView mRVRecentCategories;

    /**
     * Loaded once in onCreate. The pager adapter reads this field on every call, so its order
     * fixes both the tab order and the page positions that updateViews searches.
     */
    List<Category> mTopCategoryList;
    List<Category> mRecentCategories;

    public static Fragment createNewInstance(){
        return new FragmentSelectCategory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryLab = new CategoryLab(getActivity());
        mTopCategoryList = mCategoryLab.getSubCategories(Category.MAIN_SUPER_CATEGORY_ID);
        // Fetched once with a limit argument of 10; the recent-categories adapter keeps this
        // reference when it is built.
        mRecentCategories = mCategoryLab.getRecentCategories(10);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_category, container, false);

        mTabLayout = (TabLayout) view.findViewById(R.id.TL_category_tab_f_select_category);
        mViewPager = (ViewPager) view.findViewById(R.id.VP_sub_category_f_select_category);
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // saved and restored with it.
        mViewPager.setAdapter(new MyCategoryViewPagerAdapter(getChildFragmentManager()));


        // Runs after setAdapter so that the tabs are built from the adapter's getPageTitle values.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Opens on the second tab. With exactly one category, ViewPager clamps index 1 to the only
        // page, 0.
        if (mTopCategoryList != null && mTopCategoryList.size() >=1) {
            mViewPager.setCurrentItem(1);
        }

        mIBAddNewCategory = (ImageButton) view.findViewById(R.id.IB_add_category_f_select_category);
        mRVRecentCategories = (RecyclerView) view.findViewById(R.id.RV_recent_category_f_select_category);

        //RecyclerView layout depending on screen orientation.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            mRVRecentCategories.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        }else {
            mRVRecentCategories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        }

        mRVRecentCategories.setAdapter(new AdapterRecentCategories());

        mIBAddNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddCategory addCategory = (DialogAddCategory) DialogAddCategory.createNewInstance();
                // The dialog targets this fragment, which is how its reply reaches
                // onActivityResult below.
                addCategory.setTargetFragment(FragmentSelectCategory.this, ADD_CATEGORY_DIALOG_REQUEST_CODE);
                addCategory.show(getFragmentManager(), ADD_CATEGORY_DIALOG_KEY);
            }
        });
        return view;
    }

    //Update all views related to category
    public void updateViews(int newCategoryID){
        //Find the position of the top category
        int position;
        // Linear search by ID over the top categories. For IDs [5, 8, 12], newCategoryID 8 stops
        // at position 1. ID 20 runs off the end at 3, is turned into -1, and then nothing is
        // refreshed.
        for(position = 0; position < mTopCategoryList.size(); position++){
            if(mTopCategoryList.get(position).getID() == newCategoryID){
                break;
            }
        }
        if (position >= mTopCategoryList.size()){
            position = -1;
        }

        if (position != -1){
            ((MyCategoryViewPagerAdapter)mViewPager.getAdapter()).selectedCategoryPosition(position);
            // Must follow selectedCategoryPosition: notifyDataSetChanged makes the pager call
            // getItemPosition on each live page, and the marked page is destroyed and rebuilt
            // through getItem.
            mViewPager.getAdapter().notifyDataSetChanged();
            //Set current page to the page where the new category is added.
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_CATEGORY_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null){
            // The super-category ID read from the reply decides which parent tab gets rebuilt and
            // shown.
            int parentCategoryID = DialogAddCategory.getSuperCategoryIDFromIntent(data);
            updateViews(parentCategoryID);
        }
    }

    /**
     * One recent-category cell showing the first letter and the name. A click passes the bound
     * category to the host, which must be an ActivitySelectCategory for the cast to hold.
     */
    private class ViewHolderRecentCategories extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mTVCatLetter;
        TextView mTVCatName;

        Category vCategory;


        public ViewHolderRecentCategories(View itemView) {
            super(itemView);
            mTVCatLetter = (TextView)itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVCatName = (TextView)itemView.findViewById(R.id.TV_Sub_sub_cat_name);
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(Category category){
            vCategory = category;

            // Concatenating with "" turns the first char into a String for setText; for example,
            // "Food" shows "F".
            mTVCatLetter.setText(vCategory.getName().charAt(0)+"");
            mTVCatName.setText(vCategory.getName());

        }

        @Override
        public void onClick(View view) {
            ((ActivitySelectCategory)getActivity()).makeAndSendResult(vCategory);
        }
    }

    private class AdapterRecentCategories extends RecyclerView.Adapter<ViewHolderRecentCategories>{
        /**
         * Holds the list reference captured at construction; a null list becomes an empty one, so
         * getItemCount returns 0.
         */
        List<Category> aRecentCategories = mRecentCategories;

        public AdapterRecentCategories(){
            if(aRecentCategories == null){
                aRecentCategories = new ArrayList<>();
            }
        }

        @Override
        public ViewHolderRecentCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_sub_list_item_f_vp_cat,parent,false);
            return new ViewHolderRecentCategories(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderRecentCategories holder, int position) {
            holder.bindDataToView(aRecentCategories.get(position));
        }

        @Override
        public int getItemCount() {
            return aRecentCategories.size();
        }
    }

    private class MyCategoryViewPagerAdapter extends FragmentStatePagerAdapter{
        /**
         * -1 means no page is marked. A position set by selectedCategoryPosition stays in force
         * until the next call.
         */
        private int aNewCategoryPosition = -1;

        public MyCategoryViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        //Position of the selected category
        public void selectedCategoryPosition(int position){
            aNewCategoryPosition = position;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a FragmentVPSubCategory built from the ID of the top category at that
            // position.
            return FragmentVPSubCategory.createNewInstance(mTopCategoryList.get(position).getID());
        }

        @Override
        public int getCount() {
            return mTopCategoryList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTopCategoryList.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {

            // Only the marked page, told by its top category, returns POSITION_NONE and is
            // recreated; the default keeps the other live pages.
            if (aNewCategoryPosition != -1 && ((FragmentVPSubCategory) object).mTopCategoryID == mTopCategoryList.get(aNewCategoryPosition).getID()){
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }
}
