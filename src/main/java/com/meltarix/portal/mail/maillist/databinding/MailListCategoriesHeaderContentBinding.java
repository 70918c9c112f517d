/*
 * View binding for the mail_list_categories_header_content layout, which is inflated straight into
 * a caller-supplied parent. inflate attaches the layout's views to parent and then binds parent
 * itself, so getRoot returns that parent rather than a view from the layout. bind checks the six
 * child views in order and throws a NullPointerException naming the first missing id.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.meltarix.portal.mail.maillist.R;

public final class MailListCategoriesHeaderContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline categoriesHeaderBottomGuideline;

  @NonNull
  public final Guideline categoriesHeaderTopGuideline;

  @NonNull
  public final TextView categoriesLabel;

  @NonNull
  public final TextView expandingIndicatorWithNewMails;

  @NonNull
  public final ImageView expandingIndicatorWithoutNewMails;

  @NonNull
  public final SwitchMaterial sortByCategoriesSwitch;

  private MailListCategoriesHeaderContentBinding(@NonNull View rootView,
      @NonNull Guideline categoriesHeaderBottomGuideline,
      @NonNull Guideline categoriesHeaderTopGuideline, @NonNull TextView categoriesLabel,
      @NonNull TextView expandingIndicatorWithNewMails,
      @NonNull ImageView expandingIndicatorWithoutNewMails,
      @NonNull SwitchMaterial sortByCategoriesSwitch) {
    this.rootView = rootView;
    this.categoriesHeaderBottomGuideline = categoriesHeaderBottomGuideline;
    this.categoriesHeaderTopGuideline = categoriesHeaderTopGuideline;
    this.categoriesLabel = categoriesLabel;
    this.expandingIndicatorWithNewMails = expandingIndicatorWithNewMails;
    this.expandingIndicatorWithoutNewMails = expandingIndicatorWithoutNewMails;
    this.sortByCategoriesSwitch = sortByCategoriesSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListCategoriesHeaderContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Parent is required because the inflated views are added to it and it becomes the root; null
    // fails here with the message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this inflate overload attaches the inflated views to parent. Its
    // return value is not needed because the lookup starts from parent.
    inflater.inflate(R.layout.mail_list_categories_header_content, parent);
    return bind(parent);
  }

  @NonNull
  public static MailListCategoriesHeaderContentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A missing view breaks out of this block with id naming it. For example, if categoriesLabel
    // is absent, both guidelines are found, id becomes R.id.categoriesLabel and the message ends
    // with id/categoriesLabel.
    missingId: {
      id = R.id.categoriesHeaderBottomGuideline;
      // Guidelines are Views too, so they are found by id like any other child; null means no
      // descendant of rootView has the id.
      Guideline categoriesHeaderBottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (categoriesHeaderBottomGuideline == null) {
        break missingId;
      }

      id = R.id.categoriesHeaderTopGuideline;
      Guideline categoriesHeaderTopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (categoriesHeaderTopGuideline == null) {
        break missingId;
      }

      id = R.id.categoriesLabel;
      TextView categoriesLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoriesLabel == null) {
        break missingId;
      }

      id = R.id.expanding_indicator_with_new_mails;
      TextView expandingIndicatorWithNewMails = ViewBindings.findChildViewById(rootView, id);
      if (expandingIndicatorWithNewMails == null) {
        break missingId;
      }

      id = R.id.expanding_indicator_without_new_mails;
      ImageView expandingIndicatorWithoutNewMails = ViewBindings.findChildViewById(rootView, id);
      if (expandingIndicatorWithoutNewMails == null) {
        break missingId;
      }

      id = R.id.sortByCategoriesSwitch;
      SwitchMaterial sortByCategoriesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sortByCategoriesSwitch == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View class is accepted as the root here, unlike a
      // binding whose root class is fixed.
      return new MailListCategoriesHeaderContentBinding(rootView, categoriesHeaderBottomGuideline,
          categoriesHeaderTopGuideline, categoriesLabel, expandingIndicatorWithNewMails,
          expandingIndicatorWithoutNewMails, sortByCategoriesSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
