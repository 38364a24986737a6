/*
 * Wires FundTransfer's annotated fields and handlers to the views under a root. The constructor
 * looks up and casts each required view, stores it on the target, and hooks the spinner's
 * selection and a debounced button click into the target's handlers. unbind clears those fields,
 * detaches both listeners and drops the target. The view fields exist only so unbind can reach the
 * views that hold listeners, and a second unbind throws.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import brabevik.recharge.R;

public class FundTransfer_ViewBinding<T extends FundTransfer> implements Unbinder {
    protected T target;

    private View view2131558628;

    private View view2131558631;

    @UiThread
    public FundTransfer_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong class makes the lookup throw, naming the field given
        // in the quoted text.
        target.lnrRoot = Utils.findRequiredViewAsType(source, R.id.lnrRoot, "field 'lnrRoot'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.spinnerUsers, "field 'spinnerUsers' and method 'onSpinnerItemSelected'");
        target.spinnerUsers = Utils.castView(view, R.id.spinnerUsers, "field 'spinnerUsers'", Spinner.class);
        // Kept for unbind so the selection listener can be detached.
        view2131558628 = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> p0,
                    View p1,
                    int p2,
                    long p3
            ) {
                target.onSpinnerItemSelected(p0, p1, p2, p3);
            }

            // An empty selection is ignored, leaving the target's selectedUserName as it was.
            @Override
            public void onNothingSelected(AdapterView<?> p0) {
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTransfer, "field 'btnTransfer' and method 'onClickbtnTranfer'");
        target.btnTransfer = Utils.castView(view, R.id.btnTransfer, "field 'btnTransfer'", AppCompatButton.class);
        view2131558631 = view;
        // Debouncing stops rapid repeated taps from calling onClickbtnTranfer more than once per
        // burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickbtnTranfer();
            }
        });
        target.txtTransferAmount = Utils.findRequiredViewAsType(source, R.id.txtTransferAmount, "field 'txtTransferAmount'", TextInputEditText.class);
        target.inLayTransferAmount = Utils.findRequiredViewAsType(source, R.id.inLayTransferAmount, "field 'inLayTransferAmount'", TextInputLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Once this.target is null, bindings are gone, so a repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fields are cleared before the listeners are detached; after this, the target must
        // not use the views.
        target.lnrRoot = null;
        target.spinnerUsers = null;
        target.btnTransfer = null;
        target.txtTransferAmount = null;
        target.inLayTransferAmount = null;

        ((AdapterView<?>) view2131558628).setOnItemSelectedListener(null);
        view2131558628 = null;
        view2131558631.setOnClickListener(null);
        view2131558631 = null;

        // Clearing the target last arms the check above for any later call.
        this.target = null;
    }
}
