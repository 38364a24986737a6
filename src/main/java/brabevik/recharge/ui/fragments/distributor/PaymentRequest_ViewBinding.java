/*
 * Connects PaymentRequest's annotated fields and handlers to the views of its inflated layout. The
 * constructor finds each view by ID and assigns it to the fragment. It then installs listeners
 * that forward button clicks to OnbtnClick and selections on either spinner to onItemSelected. The
 * three views that carry listeners are kept here, so unbind() can detach those listeners after
 * clearing the fragment's fields.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class PaymentRequest_ViewBinding<T extends PaymentRequest> implements Unbinder {
  /**
   * The bound fragment. unbind() sets it to null, and that is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * The spinner and button views are held only so unbind() can remove their listeners once the
   * fragment's own fields are already null.
   */
  private View spinnerPaymentModeView;

  private View spinnerPaymentTypeView;

  private View btnPaymentRequestView;

  @UiThread
  public PaymentRequest_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the layout lacks the ID or holds a
    // different view type, so a layout mismatch fails at bind time.
    target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
    target.txtRequestAmount = Utils.findRequiredViewAsType(source, R.id.txtRequestAmount, "field 'txtRequestAmount'", EditText.class);
    target.txtRequestNumber = Utils.findRequiredViewAsType(source, R.id.txtRequestNumber, "field 'txtRequestNumber'", EditText.class);
    target.txtRemarks = Utils.findRequiredViewAsType(source, R.id.txtRemarks, "field 'txtRemarks'", EditText.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txtNotes, "field 'txtNotes'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnPaymentRequest, "field 'btnPaymentRequest' and method 'OnbtnClick'");
    target.btnPaymentRequest = Utils.castView(view, R.id.btnPaymentRequest, "field 'btnPaymentRequest'", AppCompatButton.class);
    btnPaymentRequestView = view;
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a double
    // tap does not send the request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnbtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode' and method 'onItemSelected'");
    target.spinnerPaymentMode = Utils.castView(view, R.id.spinnerPaymentMode, "field 'spinnerPaymentMode'", Spinner.class);
    spinnerPaymentModeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // castParam checks that the AdapterView is an AppCompatSpinner before the call. Only the
        // spinner and the position are passed on; the row view and row id are dropped.
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      // Clearing the selection does nothing, so the last chosen mode stays stored in the fragment.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.spinnerPaymentType, "field 'spinnerPaymentType' and method 'onItemSelected'");
    target.spinnerPaymentType = Utils.castView(view, R.id.spinnerPaymentType, "field 'spinnerPaymentType'", Spinner.class);
    spinnerPaymentTypeView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Forwards the same way as the mode spinner; the fragment uses the spinner reference to
        // pick which value to store.
        target.onItemSelected(Utils.<AppCompatSpinner>castParam(p0, "onItemSelected", 0, "onItemSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind() may run only once; a second call throws because the first call nulls target at its
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lnrRoot = null;
    target.txtRequestAmount = null;
    target.txtRequestNumber = null;
    target.txtRemarks = null;
    target.txtNotes = null;
    target.btnPaymentRequest = null;
    target.spinnerPaymentMode = null;
    target.spinnerPaymentType = null;

    // Listeners are removed through the saved views, because the fragment fields pointing to the
    // same views were nulled just above.
    btnPaymentRequestView.setOnClickListener(null);
    btnPaymentRequestView = null;
    ((AdapterView<?>) spinnerPaymentModeView).setOnItemSelectedListener(null);
    spinnerPaymentModeView = null;
    ((AdapterView<?>) spinnerPaymentTypeView).setOnItemSelectedListener(null);
    spinnerPaymentTypeView = null;

    this.target = null;
  }
}
