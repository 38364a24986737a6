/*
 * Connects CreateUser to its inflated layout. The constructor looks up every required view by id,
 * stores it in the fragment's fields, and attaches debounced click listeners that call OnCancel
 * and createUser. unbind reverses each step and runs only once. The two buttons are kept in fields
 * only so their listeners can be removed later. The constructor and unbind must stay in step: a
 * field set in one but not cleared in the other keeps its view referenced after unbind.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class CreateUser_ViewBinding<T extends CreateUser> implements Unbinder {
  protected T target;

  /**
   * Cancel button, held only so that unbind can clear its listener.
   */
  private View view2131558591;

  /**
   * Create-user button, held for the same reason.
   */
  private View view2131558619;

  @UiThread
  public CreateUser_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each button lookup, then copied into that button's own field.
    View view;
    // Throws at bind time if the layout lacks the id or the view is not a LinearLayout, naming the
    // field in the message.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    target.inLayUserName = Utils.findRequiredViewAsType(source, R.id.inLayUserName, "field 'inLayUserName'", TextInputLayout.class);
    target.inLayPassword = Utils.findRequiredViewAsType(source, R.id.inLayPassword, "field 'inLayPassword'", TextInputLayout.class);
    target.inLayMobileNo = Utils.findRequiredViewAsType(source, R.id.inLayMobileNo, "field 'inLayMobileNo'", TextInputLayout.class);
    target.inLayShopName = Utils.findRequiredViewAsType(source, R.id.inLayShopName, "field 'inLayShopName'", TextInputLayout.class);
    target.inLayEmailID = Utils.findRequiredViewAsType(source, R.id.inLayEmailID, "field 'inLayEmailID'", TextInputLayout.class);
    target.inLayCommission = Utils.findRequiredViewAsType(source, R.id.inLayCommission, "field 'inLayCommission'", TextInputLayout.class);
    target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", TextInputEditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", TextInputEditText.class);
    target.txtMobileNo = Utils.findRequiredViewAsType(source, R.id.txtMobileNo, "field 'txtMobileNo'", TextInputEditText.class);
    target.txtShopName = Utils.findRequiredViewAsType(source, R.id.txtShopName, "field 'txtShopName'", TextInputEditText.class);
    target.txtEmailID = Utils.findRequiredViewAsType(source, R.id.txtEmailID, "field 'txtEmailID'", TextInputEditText.class);
    target.txtCommision = Utils.findRequiredViewAsType(source, R.id.txtCommision, "field 'txtCommision'", TextInputEditText.class);
    // The message names OnCancel so that a missing button points to the handler that needed it.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'OnCancel'");
    view2131558591 = view;
    // Debouncing ignores a second click that comes before the listener re-enables itself, so a
    // fast double tap calls OnCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreateUser, "method 'createUser'");
    view2131558619 = view;
    // Debounced in the same way, so a fast double tap opens MPin only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createUser();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases its view while the fragment instance itself may live on.
    target.lnrRoot = null;
    target.inLayUserName = null;
    target.inLayPassword = null;
    target.inLayMobileNo = null;
    target.inLayShopName = null;
    target.inLayEmailID = null;
    target.inLayCommission = null;
    target.txtUserName = null;
    target.txtPassword = null;
    target.txtMobileNo = null;
    target.txtShopName = null;
    target.txtEmailID = null;
    target.txtCommision = null;

    // Removing the listeners breaks the link from each button back to the fragment.
    view2131558591.setOnClickListener(null);
    view2131558591 = null;
    view2131558619.setOnClickListener(null);
    view2131558619 = null;

    // Marks the binding as cleared, so any later unbind throws.
    this.target = null;
  }
}
