/*
 * Holds the five views of a route row and the bit flags that mark which of them need rebinding.
 * Construction maps the root and five tagged views, then calls invalidateAll. setModel and
 * onFieldChange only set bits and request a rebind. executeBindings swaps the flags out under the
 * lock, re-registers each LiveData whose bit is set, reads the values, and then writes
 * visibilities, image and text. mDirtyFlags is the only state the setters and the binding pass
 * share, and every access to it is synchronized on this.
 */
package br.com.mellanor.passenger.taximachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mellanor.passenger.taximachine.BR;

/**
 * Binds a DetalhesCorridaEnderecoViewModel to one row of the ride's route. Changes are batched as bits in mDirtyFlags
 * and applied together in executeBindings.
 */
public class DetalhesCorridaEnderecoRowBindingImpl extends DetalhesCorridaEnderecoRowBinding {

    /**
     * Both tables are null, so mapBindings finds only views that carry binding tags and maps no
     * included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DetalhesCorridaEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 view slots: the root and the five tagged views binding_1 to binding_5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * The Object array from mapBindings has the root ConstraintLayout at index 0 and the tagged
     * child views at indexes 1 to 5.
     */
    private DetalhesCorridaEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed LiveData fields: primeiro (0), ultimo (1), endereco (2).
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            );
        // Clearing each tag frees it once mapBindings has used it to find the view.
        this.imgItem.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        this.viewBottomDivider.setTag(null);
        this.viewBottomLine.setTag(null);
        this.viewTopLine.setTag(null);
        setRootTag(root);
        // This sets flag 4, so the first executeBindings binds every view even before any model is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The assignment replaces any pending bits instead of adding to them. Nothing is
                // lost, because every mask in executeBindings includes 0x10, so all blocks run.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A single field bit is enough to count as pending. For example, 0x4 after an endereco
            // change returns true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // For any other id the method returns false, which tells the caller this layout has no
        // such variable.
        if (BR.model == variableId) {
            setModel((br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // Flag 3 is in every read mask, so a new model, even null, re-reads all three LiveData
            // fields and both getters.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value changes (BR._all, as LiveData reports them) mark a flag.
        if (fieldId != BR._all || localFieldId < 0 || localFieldId > 2) {
            return false;
        }
        synchronized(this) {
            // The field ids 0, 1 and 2 shift to bits 0x1, 0x2 and 0x4. For example, a change to
            // the endereco LiveData (id 2) sets 0x4.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared in one locked step. A change that arrives during the
        // pass sets a fresh bit and asks for another rebind, so it is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel Model = mModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelPrimeiro = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelUltimo = null;
        androidx.lifecycle.LiveData<java.lang.String> modelEndereco = null;
        // The default 0 equals View.VISIBLE. That is the value written whenever the model is null.
        int viewTopLineVisibility = 0;
        int viewBottomLineVisibility = 0;
        int viewBottomDividerVisibility = 0;
        java.lang.String endereco = null;
        android.graphics.drawable.Drawable modelImgItem = null;
        java.lang.String modelContentDescriptionItem = null;

        // 0x18 = full invalidation or a new model; each field's own flag rebinds only that field.
        if ((dirtyFlags & 0x19L) != 0) {
            if (Model != null) {
                modelPrimeiro = Model.primeiro;
            }
            // Registering null drops the old observer. Registering a LiveData makes its later
            // changes reach onFieldChange with id 0.
            updateLiveDataRegistration(0, modelPrimeiro);
            // safeUnbox turns a missing or null value into false, so the top line then stays
            // visible.
            boolean primeiro = androidx.databinding.ViewDataBinding.safeUnbox(modelPrimeiro != null ? modelPrimeiro.getValue() : null);
            // INVISIBLE hides the line but keeps its space in the layout.
            viewTopLineVisibility = primeiro ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            if (Model != null) {
                modelUltimo = Model.ultimo;
            }
            updateLiveDataRegistration(1, modelUltimo);
            boolean ultimo = androidx.databinding.ViewDataBinding.safeUnbox(modelUltimo != null ? modelUltimo.getValue() : null);
            viewBottomLineVisibility = ultimo ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            // Example: with ultimo true the bottom line becomes INVISIBLE and keeps its space,
            // while the divider becomes GONE and takes no space at all.
            viewBottomDividerVisibility = ultimo ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            if (Model != null) {
                modelEndereco = Model.endereco;
            }
            updateLiveDataRegistration(2, modelEndereco);
            // Without a LiveData, endereco stays null and the text is cleared.
            if (modelEndereco != null) {
                endereco = modelEndereco.getValue();
            }
        }
        // The getters are not observed: they are read again only on setModel or invalidateAll.
        if ((dirtyFlags & 0x18L) != 0) {
            if (Model != null) {
                // Both getters receive the ImageView itself. With a null model the image and the
                // content description are both set to null.
                modelImgItem = Model.getImgItem(this.imgItem);
                modelContentDescriptionItem = Model.getContentDescriptionItem(this.imgItem);
            }
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelImgItem);
            this.imgItem.setContentDescription(modelContentDescriptionItem);
        }
        // Each write mask matches its read mask, so a view is touched only when its value was just
        // computed. Example: dirtyFlags 0x2 runs only the two 0x1a blocks.
        if ((dirtyFlags & 0x19L) != 0) {
            this.viewTopLine.setVisibility(viewTopLineVisibility);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.viewBottomLine.setVisibility(viewBottomLineVisibility);
            this.viewBottomDivider.setVisibility(viewBottomDividerVisibility);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, endereco);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.primeiro
        flag 1 (0x2L): model.ultimo
        flag 2 (0x4L): model.endereco
        flag 3 (0x8L): model
        flag 4 (0x10L): null
    flag mapping end*/
}
