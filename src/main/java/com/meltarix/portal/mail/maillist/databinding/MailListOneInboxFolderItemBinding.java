/*
 * Gives the code of one One Inbox category row typed access to its five child views instead of
 * lookups by id. The static bind method is the only way to get an instance: it searches the root
 * for each child in a fixed order and either returns a binding with every field filled or throws.
 * So every public field is non-null once an instance exists, and getRoot returns the view bind was
 * given.
 */
package com.meltarix.portal.mail.maillist.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltarix.portal.mail.maillist.R;

/**
 * Binds the views of mail_list_one_inbox_folder_item, one One Inbox category row.
 */
public final class MailListOneInboxFolderItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View contentFolderItem;

  @NonNull
  public final ImageView mailListFolderIcon;

  @NonNull
  public final TextView mailListFolderName;

  @NonNull
  public final TextView mailListFolderNewLabel;

  @NonNull
  public final TextView mailListFolderPreview;

  /**
   * Private, so instances come only from bind, after all five views were found.
   */
  private MailListOneInboxFolderItemBinding(@NonNull View rootView, @NonNull View contentFolderItem,
      @NonNull ImageView mailListFolderIcon, @NonNull TextView mailListFolderName,
      @NonNull TextView mailListFolderNewLabel, @NonNull TextView mailListFolderPreview) {
    this.rootView = rootView;
    this.contentFolderItem = contentFolderItem;
    this.mailListFolderIcon = mailListFolderIcon;
    this.mailListFolderName = mailListFolderName;
    this.mailListFolderNewLabel = mailListFolderNewLabel;
    this.mailListFolderPreview = mailListFolderPreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListOneInboxFolderItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a failed lookup it still names the view that was
    // missing.
    int id;
    // A missing view breaks out of this labeled block to the throw below; reaching the return
    // means every lookup succeeded.
    missingId: {
      id = R.id.contentFolderItem;
      View contentFolderItem = ViewBindings.findChildViewById(rootView, id);
      if (contentFolderItem == null) {
        break missingId;
      }

      id = R.id.mailListFolderIcon;
      ImageView mailListFolderIcon = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderIcon == null) {
        break missingId;
      }

      id = R.id.mailListFolderName;
      TextView mailListFolderName = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderName == null) {
        break missingId;
      }

      id = R.id.mailListFolderNewLabel;
      TextView mailListFolderNewLabel = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderNewLabel == null) {
        break missingId;
      }

      id = R.id.mailListFolderPreview;
      TextView mailListFolderPreview = ViewBindings.findChildViewById(rootView, id);
      if (mailListFolderPreview == null) {
        break missingId;
      }

      return new MailListOneInboxFolderItemBinding(rootView, contentFolderItem, mailListFolderIcon,
          mailListFolderName, mailListFolderNewLabel, mailListFolderPreview);
    }
    // Resolved only on failure: if mailListFolderName is absent, the message ends with that id's
    // resource name, and later lookups are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
