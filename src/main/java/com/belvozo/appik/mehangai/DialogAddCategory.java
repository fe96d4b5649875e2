/*
 * Runs a dialog that creates a category under a chosen parent. The user picks a top-level category
 * from a grid. If it has children, a grid of them appears, and tapping one or pressing OK moves to
 * a name step. The name field checks each keystroke through Category.setName and shows OK only for
 * a valid name. OK then inserts through CategoryLab and sends the parent ID to the target fragment
 * via onActivityResult. Both grids share one adapter over mCategoryList, which is swapped from
 * top-level categories to the chosen one's children.
 */
package com.belvozo.appik.mehangai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class DialogAddCategory extends DialogFragment {

    RecyclerView mRVMainCategory;
    RecyclerView mRVSubCategory;
    TextView mTVCategoryName;
    TextView mTVSubCategoryName;
    EditText mETCategoryName;
    Button mBCancel;
    Button mBOk;
    LinearLayout mLLCategoryDetail;

    AdapterCategories mAdapterCategories;

    CategoryLab mCategoryLab;

    /**
     * Backs the shared adapter: first the top-level categories, then the chosen category's
     * children. It is null when there are none, which getItemCount counts as zero items.
     */
    List<Category> mCategoryList;

    /**
     * Parent shown in the subcategory step. It is set when a top-level category with children is
     * tapped, or to the selection in updateDetailsView when still null.
     */
    Category mSuperCategory=null;
    /**
     * Last tapped category, whose ID becomes the new category's parent. It starts as a default
     * Category with ID 0.
     */
    Category mSelectedCategory;
    /**
     * Category being built: its parent is set in updateDetailsView, its name on each valid
     * keystroke, and its ID by addNewCategory.
     */
    Category mNewCategory;

    AlertDialog mAlertDialog;

    private static final String SUPER_CATEGORY_DIALOG_RESULT_INTENT_EXTRA= "super_category_id_intent_extra";

    public static Fragment createNewInstance()
    {
        return new DialogAddCategory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedCategory=new Category();

        mCategoryLab =new CategoryLab(getActivity());
        mNewCategory =new Category();

        // A retained instance skips onCreate on configuration changes, so the lists and selections
        // survive without a new query.
        setRetainInstance(true);


        // Top-level categories are the rows whose parent is -1.
        mCategoryList= mCategoryLab.getSubCategories(Category.MAIN_SUPER_CATEGORY_ID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
        View v=layoutInflater.inflate(R.layout.dialog_add_category,null);


        mRVMainCategory=(RecyclerView) v.findViewById(R.id.RV_category_list_d_add_category);
        mRVSubCategory=(RecyclerView) v.findViewById(R.id.RV_sub_category_list_d_add_category);
        mTVCategoryName=(TextView) v.findViewById(R.id.TV_category_name_d_add_category);
        mTVSubCategoryName=(TextView) v.findViewById(R.id.TV_sub_category_d_add_category);
        mETCategoryName=(EditText) v.findViewById(R.id.ET_category_name_d_add_category);
        mBCancel=(Button) v.findViewById(R.id.B_cancel_d_add_category);
        mBOk=(Button) v.findViewById(R.id.B_ok_d_add_category);
        mLLCategoryDetail=(LinearLayout) v.findViewById(R.id.LL_category_detail_d_add_category);

        mRVMainCategory.setVisibility(View.VISIBLE);
        // Shows four categories per row.
        mRVMainCategory.setLayoutManager(new GridLayoutManager(getActivity(),4));
        mAdapterCategories=new AdapterCategories();
        mRVMainCategory.setAdapter(mAdapterCategories);

        mBOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While the subcategory grid shows, OK acts as Next and keeps the current
                // selection. With no child tapped, that is the top-level category itself.
                // Otherwise OK saves.
                if(mRVSubCategory.getVisibility()==View.VISIBLE)
                {
                    mRVSubCategory.setVisibility(View.GONE);
                    updateDetailsView();
                }
                else
                {
                    try {
                        mCategoryLab.addNewCategory(mNewCategory);
                        Toast.makeText(getActivity(),getString(R.string.save_successful),Toast.LENGTH_SHORT).show();
                        // Only a successful insert closes the dialog; on failure it stays open for
                        // another try.
                        dismissDialog(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(),getString(R.string.save_unseccesful),Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        mBCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(),getString(R.string.cancel_button),Toast.LENGTH_SHORT).show();
                dismissDialog(true);
            }
        });

        mETCategoryName.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean correct=false;

                try
                {
                    // setName throws on a bad name and keeps the last valid one. Hiding OK on
                    // failure stops that stale name from being saved.
                    mNewCategory.setName(charSequence.toString());
                    mBOk.setVisibility(View.VISIBLE);

                    correct=true;

                }

                catch (Exception e)
                {
                    mBOk.setVisibility(View.GONE);
                    mETCategoryName.setError(getResources().getString(R.string.error_allowed_strings_name));

                }
                finally
                {
                    // Text colour tracks validity: normal when accepted, the error colour
                    // otherwise.
                    if(correct)
                    {
                        mETCategoryName.setTextColor(getResources().getColor(R.color.textColorDAddCategory));
                    }
                    else
                    {
                        mETCategoryName.setTextColor(getResources().getColor(R.color.incorrectTextColorDAddCategory));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mAlertDialog=new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
        mAlertDialog.setTitle(getString(R.string.add_new_category));
        return mAlertDialog;
    }

    /**
     * Moves to the name step with the current selection as the new category's parent. A failure to
     * set the parent is only logged, leaving the previous value.
     */
    private void updateDetailsView()
    {
        try
        {
            mNewCategory.setSuperCategoryID(mSelectedCategory.getID());
        }
       catch (Exception e)
       {
           e.printStackTrace();
       }


        mLLCategoryDetail.setVisibility(View.VISIBLE);
        mAlertDialog.setTitle(getString(R.string.enter_category_name));


        // A top-level category with no children leaves mSuperCategory null. Pressing OK without
        // tapping a child leaves the selection equal to mSuperCategory. Either way one label shows
        // and the selection becomes the parent. Picking child "Snacks" under "Food" shows both
        // labels.
        if(mSuperCategory==null||mSelectedCategory.getID()==mSuperCategory.getID())
        {
            mTVSubCategoryName.setVisibility(View.GONE);
            mTVCategoryName.setText(getString(R.string.category,mSelectedCategory.getName()));
            mSuperCategory=mSelectedCategory;
        }
        else
        {
            mTVCategoryName.setText(getString(R.string.category,mSuperCategory.getName()));
            mTVSubCategoryName.setText(getString(R.string.subCategory,mSelectedCategory.getName()));
        }

        // OK stays hidden until the name watcher accepts a name, and its label changes from Next
        // to Save.
        mBOk.setVisibility(View.GONE);
        mBOk.setText(getString(R.string.save));

    }

    /**
     * The caller must have set a target fragment, because both branches report to
     * getTargetFragment(). On success the result carries mSuperCategory's ID, the top-level
     * category chosen in the first step.
     */
    private void dismissDialog(boolean canceled)
    {
        if(!canceled)
        {
            Intent intent=new Intent();
            intent.putExtra(SUPER_CATEGORY_DIALOG_RESULT_INTENT_EXTRA,mSuperCategory.getID());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,intent);
        }
        else
        {
            getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED,null);
        }
        mAlertDialog.dismiss();

    }

    public static int getSuperCategoryIDFromIntent(Intent intent)
    {
        // Returns 0 when the extra is absent, as with a cancelled result.
        return intent.getIntExtra(SUPER_CATEGORY_DIALOG_RESULT_INTENT_EXTRA,0);
    }

    /**
     * One adapter serves both grids and always reads the current mCategoryList. Replacing that
     * list and notifying is enough to change what a grid shows.
     */
    private class AdapterCategories extends RecyclerView.Adapter<ViewHolderCategories>
    {
        @Override
        public ViewHolderCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
            View v=layoutInflater.inflate(R.layout.sub_sub_list_item_f_vp_cat,parent,false);

            return new ViewHolderCategories(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderCategories holder, int position) {
            holder.bindDataToView(mCategoryList.get(position));
        }

        @Override
        public int getItemCount() {
            if(mCategoryList==null)
            {
                return 0;
            }
            return mCategoryList.size();
        }
    }

    private class ViewHolderCategories extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTVCatLetter;
        TextView mTVCatName;

        Category mCategory;

        public ViewHolderCategories(View itemView) {
            super(itemView);
            mTVCatLetter=(TextView) itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVCatName=(TextView) itemView.findViewById(R.id.TV_Sub_sub_cat_name);
            itemView.setOnClickListener(this);
        }

        public void bindDataToView(Category category)
        {
            mCategory=category;
            // Shows the name's first character as a one-letter badge, so the name must not be
            // empty.
            mTVCatLetter.setText(category.getName().charAt(0)+"");
            mTVCatName.setText(category.getName());
        }

        @Override
        public void onClick(View view) {
            // In the top-level grid, a tap loads that category's children: with none it jumps to
            // the name step, otherwise it shows the subcategory grid. In the subcategory grid, a
            // tap goes to the name step with that child as parent.
            mSelectedCategory=mCategory;

            if(mRVMainCategory.getVisibility()==View.VISIBLE) {
                mCategoryList = mCategoryLab.getSubCategories(mSelectedCategory.getID());
                mRVMainCategory.setVisibility(View.GONE);

                mBOk.setVisibility(View.VISIBLE);
                mBOk.setText(getString(R.string.next_button));


                if(mCategoryList==null)
                {
                    updateDetailsView();
                    return;
                }
                mSuperCategory=mCategory;
                mAlertDialog.setTitle(getString(R.string.select_sub_category));

                // The data list was just replaced, so the adapter is notified and then attached to
                // the second grid.
                mAdapterCategories.notifyDataSetChanged();
                mRVSubCategory.setLayoutManager(new GridLayoutManager(getActivity(),4));
                mRVSubCategory.setAdapter(mAdapterCategories);
                mRVSubCategory.setVisibility(View.VISIBLE);
            }
            else
            {
                mRVSubCategory.setVisibility(View.GONE);
                updateDetailsView();
            }
        }
    }

}
