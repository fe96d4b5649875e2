/*
 * Shows the children of one top category as a vertical list, and hands the category the user taps
 * to the host activity. Each row also holds a four-column grid of that child's own children. The
 * top category id comes in through the arguments bundle built by createNewInstance, and onCreate
 * loads the child list once through CategoryLab. onCreateView then appends an entry carrying the
 * top id, so a non-empty list ends with a choice for the whole top category. Both adapters read
 * their lists whenever the RecyclerView asks, and every click path ends in makeAndSendResult.
 */
package com.belvozo.appik.mehangai;

import android.graphics.Rect;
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
import android.widget.TextView;

import java.util.List;

public class FragmentVPSubCategory extends VisibleFragment {
    private static final String TOP_CATEGORY_ID_BUNDLE_KEY = "top_category_id";

    CategoryLab mCategoryLab;
    RecyclerView mRVMainList;
    List<Category> mSubCategoryList;
    /**
     * Id whose children fill the list. It also marks the appended whole-category entry, because
     * that entry's id equals it.
     */
    int mTopCategoryID;
    TextView mTVNoSubCategory;

    /**
     * Use this instead of the constructor so the id sits in the arguments bundle, which the system
     * restores when it recreates the fragment; onCreate reads it back with getInt, which gives 0
     * if the key is absent.
     */
    public static Fragment createNewInstance(int TopCategoryID) {
        Bundle aBundle = new Bundle();
        aBundle.putInt(TOP_CATEGORY_ID_BUNDLE_KEY, TopCategoryID);

        Fragment aFragment = new FragmentVPSubCategory();
        aFragment.setArguments(aBundle);

        return aFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryLab = new CategoryLab(getActivity());
        mTopCategoryID = getArguments().getInt(TOP_CATEGORY_ID_BUNDLE_KEY);
        // The result may be null or empty; onCreateView and getItemCount both handle those cases
        // instead of failing.
        mSubCategoryList = mCategoryLab.getSubCategories(mTopCategoryID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vp_sub_category, container, false);

        mRVMainList = (RecyclerView) view.findViewById(R.id.RV_categories_f_vp_sub_category);
        mRVMainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps no copy and reads mSubCategoryList on every call, so the entry
        // appended below, after setAdapter, still appears when the list is first laid out.
        mRVMainList.setAdapter(new AdapterSubItemList());


        mTVNoSubCategory = (TextView) view.findViewById(R.id.TV_no_sub_category_f_vp_sub_category);
        // With no children the message shows and no whole-category entry is added, so the list
        // stays empty rather than offering a lone "all" row.
        if (mSubCategoryList == null || mSubCategoryList.size() == 0) {
            mTVNoSubCategory.setVisibility(View.VISIBLE);
        } else {
            mTVNoSubCategory.setVisibility(View.GONE);

            // Only the id is set, to the top category's id; bindDataToView uses that match to give
            // this row no grid, and tapping it sends this category back.
            Category aCategory = new Category();
            try {
                aCategory.setID(mTopCategoryID);
                mSubCategoryList.add(aCategory);    //to add all category option
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return view;
    }

    /**
     * Offsets split spacing into left and right insets based on the adapter position. Example with
     * spacing 8, spanCount 4 and position 5: the value named column is 5/4+1 = 2, so left = 8*2/4
     * = 4 and right = 8 - 2*8/4 = 4.
     */
    private class MyGridLayoutItemDecorator extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public MyGridLayoutItemDecorator(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int column = parent.getChildAdapterPosition(view) / spanCount + 1;

            outRect.left = (spacing * column / spanCount);
            outRect.right = spacing - column * spacing / spanCount;
        }
    }

    /**
     * Feeds one row's grid with the children of that row's category, fetched once in the
     * constructor; a null result shows as zero items.
     */
    private class AdapterSubSubCategories extends RecyclerView.Adapter<ViewHolderSubSubCategories> {

        List<Category> aSubSubCategories;

        public AdapterSubSubCategories(Category aCategory) {
/**
 * - get id of the category
 * -find all children category
 */
            aSubSubCategories = mCategoryLab.getSubCategories(aCategory.getID());
        }

        @Override
        public ViewHolderSubSubCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater aLayoutInflater = LayoutInflater.from(getActivity());
            View v = aLayoutInflater.inflate(R.layout.sub_sub_list_item_f_vp_cat, parent, false);
            return new ViewHolderSubSubCategories(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderSubSubCategories holder, int position) {
            Category aCategory = aSubSubCategories.get(position);
            holder.bindDataToView(aCategory);
        }

        @Override
        public int getItemCount() {
            if (aSubSubCategories == null) {
                return 0;
            } else {
                return aSubSubCategories.size();
            }
        }
    }

    private class ViewHolderSubSubCategories extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTVSubSubCatLetter;
        TextView mTVSubSubCatName;
        /**
         * Set on each bind so that a click sends whichever category this recycled holder is
         * showing now.
         */
        Category vSubSubCategory;

        public ViewHolderSubSubCategories(View itemView) {
            super(itemView);

            mTVSubSubCatLetter = (TextView) itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVSubSubCatName = (TextView) itemView.findViewById(R.id.TV_Sub_sub_cat_name);
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(Category aCategory) {
            vSubSubCategory = aCategory;

            // The first character of the name becomes the badge letter, so the name must be
            // non-null and non-empty or this throws.
            mTVSubSubCatLetter.setText(vSubSubCategory.getName().charAt(0) + "");
            mTVSubSubCatName.setText(vSubSubCategory.getName());
        }

        @Override
        public void onClick(View v) {
            makeAndSendResult(vSubSubCategory);
        }
    }

    /**
     * Outer list adapter over mSubCategoryList, including the whole-category entry appended in
     * onCreateView.
     */
    private class AdapterSubItemList extends RecyclerView.Adapter<ViewHolderSubItemList> {
        public AdapterSubItemList() {
        }

        @Override
        public ViewHolderSubItemList onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater aLayoutInflater = LayoutInflater.from(getActivity());
            View v = aLayoutInflater.inflate(R.layout.sub_list_item_f_vp_cat, parent, false);
            return new ViewHolderSubItemList(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderSubItemList holder, int position) {
            Category aCategory = mSubCategoryList.get(position);
            holder.bindDataToView(aCategory);
        }

        @Override
        public int getItemCount() {
            if (mSubCategoryList == null) {
                return 0;
            } else {
                return mSubCategoryList.size();
            }
        }

    }

    private class ViewHolderSubItemList extends RecyclerView.ViewHolder implements View.OnClickListener {

        Category vSubCategory;
        Button mBSelectSubCategory;
        TextView mTVSubCatName;

        RecyclerView mRVSubSubCategories;

        public ViewHolderSubItemList(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            mTVSubCatName = (TextView) itemView.findViewById(R.id.TV_sub_cat_name);
            mBSelectSubCategory = (Button) itemView.findViewById(R.id.B_select_sub_cat_f_vp_sub_cat);
            mRVSubSubCategories = (RecyclerView) itemView.findViewById(R.id.RV_sub_list_item_f_vp_sub_cat);


            // The layout manager is set once per holder; each bind only swaps the adapter.
            mRVSubSubCategories.setLayoutManager(new GridLayoutManager(getActivity(), 4));

            mBSelectSubCategory.setOnClickListener(this);
        }

        public void bindDataToView(Category aCategory) {
            vSubCategory = aCategory;
            mTVSubCatName.setText(vSubCategory.getName());


            // the "all" entry carries the top category id and has no children, so a reused row
            // drops the grid it showed before
            if (vSubCategory.getID() != mTopCategoryID) {
                // A fresh adapter per bind queries CategoryLab again for this category's children
                // every time the row is shown.
                mRVSubSubCategories.setAdapter(new AdapterSubSubCategories(vSubCategory));
            } else {
                mRVSubSubCategories.setAdapter(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The row and its select button share this listener, and both send the same category.
            if (v.getId() == R.id.B_select_sub_cat_f_vp_sub_cat) {
                makeAndSendResult(vSubCategory);
            } else {
                makeAndSendResult(vSubCategory);
            }
        }
    }


    /**
     * Every selection path ends here; the cast throws ClassCastException unless the host activity
     * is ActivitySelectCategory.
     */
    private void makeAndSendResult(Category aCategory) {
        ((ActivitySelectCategory) getActivity()).makeAndSendResult(aCategory);
    }



}
