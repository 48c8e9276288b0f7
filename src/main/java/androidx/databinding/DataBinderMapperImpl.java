/*
 * Tells DataBindingUtil which binding class belongs to a layout id. Only
 * new_user_sign_reward_dialog has one; the multi-view, tag and BR-id lookups answer null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.alnoren.quizgame.databinding.NewUserSignRewardDialogBinding;
import com.szry.larkwifiassistant.R;

/**
 * Written by hand in place of the data binding compiler's output: DataBindingUtil finds it by this
 * name and asks it for the binding of a layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Every other layout falls through to null, so it gets no binding from this mapper.
        if (layoutId == R.layout.new_user_sign_reward_dialog) {
            return new NewUserSignRewardDialogBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
