/*
 * Lets the user pick an earnings category from a vertical list of top-level categories or a strip
 * of recent ones, and add categories through a dialog. Recent categories are loaded once in
 * onCreate. The top-level list is loaded by updateCategoryListViews, both from onCreateView and
 * after a successful add-category reply. Every selection path ends in the host
 * ActivitySelectEarningsCategory's makeAndSendResult.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectEarningsCategory extends VisibleFragment {

    private static final int ADD_CATEGORY_DIALOG_REQUEST_CODE = 0;
    private static final String ADD_CATEGORY_DIALOG_KEY = "com.belvozo.appik.mehangai.ADD_NEW_CATEGORY";

    RecyclerView mRVTopEarningsCategory;
    ImageButton mIBAddNewCategory;
    EarningsCategoryLab mCategoryLab;
    RecyclerView mRVRecentCategories;

    List<EarningsCategory> mTopCategoryList;
    List<EarningsCategory> mRecentCategories;

    public static Fragment createNewInstance(){
        return new FragmentSelectEarningsCategory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryLab = new EarningsCategoryLab(getActivity());
        // Only the recent list is loaded here; mTopCategoryList stays null until
        // updateCategoryListViews runs from onCreateView.
        mRecentCategories = mCategoryLab.getRecentCategories(10);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_category_money, container, false);

        mRVTopEarningsCategory = (RecyclerView) view.findViewById(R.id.RV_sub_category_f_select_earnings_category);
        // Must come after the recycler view is found, because updateCategoryListViews sets its
        // layout manager and adapter.
        updateCategoryListViews();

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
                DialogAddEarningsCategory addCategory = (DialogAddEarningsCategory) DialogAddEarningsCategory.createNewInstance();
                // The dialog targets this fragment so that its reply is delivered to
                // onActivityResult.
                addCategory.setTargetFragment(FragmentSelectEarningsCategory.this, ADD_CATEGORY_DIALOG_REQUEST_CODE);
                addCategory.show(getFragmentManager(), ADD_CATEGORY_DIALOG_KEY);
            }
        });
        return view;
    }

    /**
     * Recent-category cell; a click sends the bound category to the host, which must be an
     * ActivitySelectEarningsCategory.
     */
    private class ViewHolderRecentCategories extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mTVCatLetter;
        TextView mTVCatName;

        EarningsCategory vCategory;


        public ViewHolderRecentCategories(View itemView) {
            super(itemView);
            mTVCatLetter = (TextView)itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVCatName = (TextView)itemView.findViewById(R.id.TV_Sub_sub_cat_name);
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(EarningsCategory category){
            vCategory = category;

            // Shows the name's first character as text; for example, "Salary" gives "S".
            mTVCatLetter.setText(vCategory.getName().charAt(0)+"");
            mTVCatName.setText(vCategory.getName());

        }

        @Override
        public void onClick(View view) {
            ((ActivitySelectEarningsCategory)getActivity()).makeAndSendResult(vCategory);
        }
    }

    private class AdapterRecentCategories extends RecyclerView.Adapter<ViewHolderRecentCategories>{
        /**
         * Captured once when the adapter is built; null is replaced by an empty list so the count
         * is 0.
         */
        List<EarningsCategory> aRecentCategories = mRecentCategories;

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

    /**
     * Row for one top-level earnings category with a select button; both the row and the button
     * use this holder as their click listener.
     */
    private class ViewHolderSubItemList extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mTVSubCatName;
        Button mBSelectSubCategory;
        EarningsCategory vSubCategory;

        public ViewHolderSubItemList(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTVSubCatName = (TextView) itemView.findViewById(R.id.TV_sub_cat_name);
            mBSelectSubCategory = (Button) itemView.findViewById(R.id.B_select_sub_cat_f_vp_sub_cat);
            mBSelectSubCategory.setOnClickListener(this);
        }

        public void bindDataToView(EarningsCategory category){
            vSubCategory = category;

            mTVSubCatName.setText(vSubCategory.getName());
        }

        @Override
        public void onClick(View view) {
            // The default label sits above the case with no break, so a click on any view, row or
            // button, falls through to makeAndSendResult.
            switch (view.getId()){
                default:
                case R.id.B_select_sub_cat_f_vp_sub_cat:
                    makeAndSendResult(vSubCategory);
                    break;
            }
        }
    }

    /**
     * The cast requires the host activity to be an ActivitySelectEarningsCategory.
     */
    private void makeAndSendResult(EarningsCategory category){
        ((ActivitySelectEarningsCategory)getActivity()).makeAndSendResult(category);
    }

    /**
     * Keeps no list of its own and reads mTopCategoryList on every call, so reassigning that field
     * and then calling notifyDataSetChanged shows the fresh data.
     */
    private class AdapterSubItemList extends RecyclerView.Adapter<ViewHolderSubItemList>{

        @Override
        public ViewHolderSubItemList onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_list_item_f_vp_cat,parent,false);
            return new ViewHolderSubItemList(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderSubItemList holder, int position) {
            holder.bindDataToView(mTopCategoryList.get(position));
        }

        @Override
        public int getItemCount() {
            // Covers the time before the list is loaded, or a null result from getSubCategories.
            if (mTopCategoryList == null){
                return 0;
            }
            return mTopCategoryList.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK reply with data reloads the whole top-level list; the reply's contents are not
        // read.
        if (requestCode == ADD_CATEGORY_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null){
            updateCategoryListViews();
        }
    }

    private void updateCategoryListViews(){
        // Reloads from the lab on every call, so a newly added category appears without rebuilding
        // the fragment.
        mTopCategoryList = mCategoryLab.getSubCategories(EarningsCategory.MAIN_SUPER_CATEGORY_ID);

        // The first call after a view is inflated finds no adapter and installs a vertical layout
        // and a new adapter. Later calls, for example after the dialog adds a category, only
        // notify the existing adapter.
        if(mRVTopEarningsCategory.getAdapter() == null) {
            mRVTopEarningsCategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRVTopEarningsCategory.setAdapter(new AdapterSubItemList());
        }else {
            mRVTopEarningsCategory.getAdapter().notifyDataSetChanged();
        }
    }

}
