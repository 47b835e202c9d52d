package android.databinding;

import android.view.View;

/**
 * What the binding classes of this app share. Their layouts declare no variables, so a binding
 * only holds the views of its layout, looked up once by id.
 */
public abstract class LayoutBinding extends ViewDataBinding {

    protected LayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Lets DataBindingUtil.getBinding(root) find this binding again.
        setRootTag(root);
    }

    protected <T extends View> T view(int id) {
        return getRoot().findViewById(id);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
