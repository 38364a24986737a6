/*
 * Connects ChangePassword to its inflated layout. The constructor looks up each required view by
 * id and stores it in the fragment's package-visible fields. It also sets a click listener on the
 * change-password button that calls onClickChangePassword. unbind reverses every step and may run
 * only once. The button is kept in its own field only so that unbind can remove its listener.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class ChangePassword_ViewBinding<T extends ChangePassword> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a second call.
   */
  protected T target;

  private View view2131558607;

  @UiThread
  public ChangePassword_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // error names the field, so a layout change fails at bind time rather than on first use.
    target.inLayCurrentPassword = Utils.findRequiredViewAsType(source, R.id.inLayCurrentPassword, "field 'inLayCurrentPassword'", TextInputLayout.class);
    target.inLayNewPassword = Utils.findRequiredViewAsType(source, R.id.inLayNewPassword, "field 'inLayNewPassword'", TextInputLayout.class);
    target.inLayConfirmPassword = Utils.findRequiredViewAsType(source, R.id.inLayConfirmPassword, "field 'inLayConfirmPassword'", TextInputLayout.class);
    target.txtCurrentPassword = Utils.findRequiredViewAsType(source, R.id.txtCurrentPassword, "field 'txtCurrentPassword'", TextInputEditText.class);
    target.txtNewPassword = Utils.findRequiredViewAsType(source, R.id.txtNewPassword, "field 'txtNewPassword'", TextInputEditText.class);
    target.txtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.txtConfirmPassword, "field 'txtConfirmPassword'", TextInputEditText.class);
    // The string names the handler method so that a missing button produces a readable error.
    view = Utils.findRequiredView(source, R.id.btnChangePassword, "method 'onClickChangePassword'");
    view2131558607 = view;
    // The debouncing listener ignores a second click that arrives before it re-enables itself, so
    // a quick double tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently nulling already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.inLayCurrentPassword = null;
    target.inLayNewPassword = null;
    target.inLayConfirmPassword = null;
    target.txtCurrentPassword = null;
    target.txtNewPassword = null;
    target.txtConfirmPassword = null;

    // Clearing the listener drops the button's reference to the fragment, which lets the fragment
    // be collected after unbind.
    view2131558607.setOnClickListener(null);
    view2131558607 = null;

    this.target = null;
  }
}
