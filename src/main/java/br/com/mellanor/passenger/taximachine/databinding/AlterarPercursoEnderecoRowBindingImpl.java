/*
 * Keeps the seven views of the address row in step with an AlterarPercursoEnderecoViewModel and
 * routes two clicks back to it. Five LiveData fields of the model (dragMode, podeEditar, primeiro,
 * ultimo, endereco) are observed under local ids 0 to 4. A change to one of them, a new model or
 * invalidateAll sets a bit in mDirtyFlags and schedules a rebind. executeBindings then takes and
 * clears those bits, recomputes only the values whose mask is hit, and writes them to the views.
 * The two click listeners carry source ids 1 and 2, which _internalCallbackOnClick maps to
 * onClickEndereco and onClickAcao.
 */
package br.com.mellanor.passenger.taximachine.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.mellanor.passenger.taximachine.BR;

public class AlterarPercursoEnderecoRowBindingImpl extends AlterarPercursoEnderecoRowBinding implements br.com.mellanor.passenger.taximachine.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public AlterarPercursoEnderecoRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects eight views, indices 0 to 7, which the private constructor casts
        // into the typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private AlterarPercursoEnderecoRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed LiveData fields, matching ids 0 to 4 in onFieldChange; index
        // 0 is the root layout, kept separately in mboundView0.
        super(bindingComponent, root, 5
            , (android.widget.ImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[6]
            );
        this.imgAcaoLinha.setTag(null);
        this.imgItem.setTag(null);
        this.imgMoverItem.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtEndereco.setTag(null);
        this.viewBottomLine.setTag(null);
        this.viewEnderecoBackground.setTag(null);
        this.viewTopLine.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new br.com.mellanor.passenger.taximachine.generated.callback.OnClickListener(this, 2);
        // Each listener carries a fixed source id that returns as sourceId in
        // _internalCallbackOnClick: 2 for the action icon, 1 for the address background.
        mCallback1 = new br.com.mellanor.passenger.taximachine.generated.callback.OnClickListener(this, 1);
        // Forces the first pass to run every block, since no model change has been recorded yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed because bit 0x40 is in every mask tested in
                // executeBindings, so it alone forces a full rebind; this also replaces the
                // all-ones starting value of mDirtyFlags.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the model variable is known here; for any other id nothing is changed and false is
        // returned.
        if (BR.model == variableId) {
            setModel((br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel Model) {
        // A null model is allowed: every derived value then falls back to false, 0 or null, so for
        // example both divider lines and the item icon become VISIBLE and the address background
        // INVISIBLE.
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x20 is in every mask, so a new model recomputes all views and re-registers all
            // five LiveData observers.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id passed to updateLiveDataRegistration, so 0 to 4 map to dragMode,
        // podeEditar, primeiro, ultimo and endereco; any other id returns false and schedules
        // nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeModelDragMode((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeModelPodeEditar((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeModelPrimeiro((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeModelUltimo((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeModelEndereco((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each of the five handlers acts only on BR._all, sets its own bit (0x1, 0x2, 0x4, 0x8 or
     * 0x10) and returns true so the base class schedules a rebind; other field ids are ignored.
     */
    private boolean onChangeModelDragMode(androidx.lifecycle.LiveData<java.lang.Boolean> ModelDragMode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPodeEditar(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPodeEditar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPrimeiro(androidx.lifecycle.LiveData<java.lang.Boolean> ModelPrimeiro, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelUltimo(androidx.lifecycle.LiveData<java.lang.Boolean> ModelUltimo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelEndereco(androidx.lifecycle.LiveData<java.lang.String> ModelEndereco, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags under the lock means a change arriving while views are
        // updated sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so one pass never mixes two models.
        br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel Model = mModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelDragMode = null;
        java.lang.Boolean modelDragModeGetValue = null;
        boolean dragMode = false;
        int imgItemVisibility = 0;
        android.graphics.drawable.Drawable modelImgItem = null;
        android.graphics.drawable.Drawable modelImgAcaoItem = null;
        java.lang.String modelContentDescriptionItem = null;
        java.lang.String modelDescricaoAcaoItem = null;
        int modelExibirAcaoItem = 0;
        int modelExibirMoverItem = 0;
        boolean podeEditar = false;
        int viewEnderecoBackgroundVisibility = 0;
        boolean primeiro = false;
        boolean ultimo = false;
        java.lang.String endereco = null;
        boolean ultimoOrDragMode = false;
        int viewBottomLineVisibility = 0;
        boolean primeiroOrDragMode = false;
        int viewTopLineVisibility = 0;

        // 0x7f covers bits 0x1 to 0x40, every input; with none set no value is computed.
        if ((dirtyFlags & 0x7fL) != 0) {

            // 0x61 is dragMode, model or full invalidation: a dragMode change (0x1) reaches this
            // block, an endereco change (0x10) does not.
            if ((dirtyFlags & 0x61L) != 0) {
                if (Model != null) {
                    modelDragMode = Model.dragMode;
                }
                // Registering even a null LiveData under id 0 replaces the observer left on a
                // previous model's dragMode.
                updateLiveDataRegistration(0, modelDragMode);
                if (modelDragMode != null) {
                    modelDragModeGetValue = modelDragMode.getValue();
                }
                // safeUnbox turns a null value into false, so an unset dragMode leaves imgItem
                // VISIBLE.
                dragMode = androidx.databinding.ViewDataBinding.safeUnbox(modelDragModeGetValue);
                if ((dirtyFlags & 0x61L) != 0) {
                    if (dragMode) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                // INVISIBLE rather than GONE keeps the icon's layout space while it is hidden.
                imgItemVisibility = ((dragMode) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
            // These getters take the target view and are re-read only for a new model or full
            // invalidation (0x60), never when a LiveData changes.
            if ((dirtyFlags & 0x60L) != 0) {
                if (Model != null) {
                    modelImgItem = Model.getImgItem(this.imgItem);
                    modelImgAcaoItem = Model.getImgAcaoItem(this.imgAcaoLinha);
                    modelContentDescriptionItem = Model.getContentDescriptionItem(this.imgItem);
                    modelExibirAcaoItem = Model.getExibirAcaoItem(this.imgAcaoLinha);
                    modelDescricaoAcaoItem = Model.getDescricaoAcaoItem(this.imgAcaoLinha);
                    modelExibirMoverItem = Model.getExibirMoverItem(this.imgMoverItem);
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {
                androidx.lifecycle.LiveData<java.lang.Boolean> modelPodeEditar = null;
                if (Model != null) {
                    modelPodeEditar = Model.podeEditar;
                }
                updateLiveDataRegistration(1, modelPodeEditar);
                // A null LiveData or value gives false, which hides the background and, below,
                // makes the action icon, mover icon and background neither focusable nor
                // clickable.
                podeEditar = androidx.databinding.ViewDataBinding.safeUnbox(modelPodeEditar != null ? modelPodeEditar.getValue() : null);
                if ((dirtyFlags & 0x62L) != 0) {
                    // These high bits only record which branch was taken in the local copy; they
                    // never reach mDirtyFlags.
                    dirtyFlags |= podeEditar ? 0x10000L : 0x8000L;
                }
                viewEnderecoBackgroundVisibility = ((podeEditar) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x65L) != 0) {
                androidx.lifecycle.LiveData<java.lang.Boolean> modelPrimeiro = null;
                if (Model != null) {
                    modelPrimeiro = Model.primeiro;
                }
                updateLiveDataRegistration(2, modelPrimeiro);
                primeiro = androidx.databinding.ViewDataBinding.safeUnbox(modelPrimeiro != null ? modelPrimeiro.getValue() : null);
                if ((dirtyFlags & 0x65L) != 0) {
                    // A false primeiro sets 0x20000, which the 0x20080 check below uses to read
                    // dragMode for the top line.
                    dirtyFlags |= primeiro ? 0x40000L : 0x20000L;
                }
            }
            if ((dirtyFlags & 0x69L) != 0) {
                androidx.lifecycle.LiveData<java.lang.Boolean> modelUltimo = null;
                if (Model != null) {
                    modelUltimo = Model.ultimo;
                }
                updateLiveDataRegistration(3, modelUltimo);
                ultimo = androidx.databinding.ViewDataBinding.safeUnbox(modelUltimo != null ? modelUltimo.getValue() : null);
                if ((dirtyFlags & 0x69L) != 0) {
                    // Likewise a false ultimo sets 0x80 for the same dragMode read.
                    dirtyFlags |= ultimo ? 0x100L : 0x80L;
                }
            }
            if ((dirtyFlags & 0x70L) != 0) {
                androidx.lifecycle.LiveData<java.lang.String> modelEndereco = null;
                if (Model != null) {
                    modelEndereco = Model.endereco;
                }
                updateLiveDataRegistration(4, modelEndereco);
                if (modelEndereco != null) {
                    endereco = modelEndereco.getValue();
                }
            }
        }
        // dragMode is read again when ultimo or primeiro is false
        if ((dirtyFlags & 0x20080L) != 0) {
            // Needed when only primeiro or ultimo changed: a primeiro change sets just 0x4, the
            // 0x61 block is skipped, and without this read dragMode would stay false, so the top
            // line could show during drag mode.
            if (Model != null) {
                modelDragMode = Model.dragMode;
            }
            updateLiveDataRegistration(0, modelDragMode);
            if (modelDragMode != null) {
                modelDragModeGetValue = modelDragMode.getValue();
            }
            dragMode = androidx.databinding.ViewDataBinding.safeUnbox(modelDragModeGetValue);
            if ((dirtyFlags & 0x61L) != 0) {
                if (dragMode) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        if ((dirtyFlags & 0x69L) != 0) {
            // ultimo false and dragMode false give VISIBLE; either true gives INVISIBLE, so the
            // last row shows no line below its icon.
            ultimoOrDragMode = ((ultimo) ? (true) : (dragMode));
            if ((dirtyFlags & 0x69L) != 0) {
                dirtyFlags |= ultimoOrDragMode ? 0x400L : 0x200L;
            }
            viewBottomLineVisibility = ((ultimoOrDragMode) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x65L) != 0) {
            // Same rule for the top line with primeiro, so the first row shows no line above its
            // icon.
            primeiroOrDragMode = ((primeiro) ? (true) : (dragMode));
            if ((dirtyFlags & 0x65L) != 0) {
                dirtyFlags |= primeiroOrDragMode ? 0x1000L : 0x800L;
            }
            viewTopLineVisibility = ((primeiroOrDragMode) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // With a null model both drawables are null and both visibilities are 0, which is
            // View.VISIBLE.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgAcaoLinha, modelImgAcaoItem);
            this.imgAcaoLinha.setVisibility(modelExibirAcaoItem);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgItem, modelImgItem);
            this.imgMoverItem.setVisibility(modelExibirMoverItem);
        if(getBuildSdkInt() >= 4) {
            this.imgAcaoLinha.setContentDescription(modelDescricaoAcaoItem);
            this.imgItem.setContentDescription(modelContentDescriptionItem);
        }
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.imgAcaoLinha.setFocusable(podeEditar);
            // The third argument sets clickability, so with podeEditar false the listener stays
            // attached but the view is not clickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.imgAcaoLinha, mCallback2, podeEditar);
            this.imgMoverItem.setFocusable(podeEditar);
            this.imgMoverItem.setClickable(podeEditar);
            this.viewEnderecoBackground.setFocusable(podeEditar);
            this.viewEnderecoBackground.setVisibility(viewEnderecoBackgroundVisibility);
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.viewEnderecoBackground, mCallback1, podeEditar);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.imgItem.setVisibility(imgItemVisibility);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // A change to endereco alone sets only 0x10, so this is the only view written in that
            // pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtEndereco, endereco);
        }
        if ((dirtyFlags & 0x69L) != 0) {

            this.viewBottomLine.setVisibility(viewBottomLineVisibility);
        }
        if ((dirtyFlags & 0x65L) != 0) {

            this.viewTopLine.setVisibility(viewTopLineVisibility);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Model != null
        boolean modelNotNull = false;
        // Model
        br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel Model = mModel;

        // The model is read once into a local; with no model every click is ignored.
        modelNotNull = (Model) != (null);
        if (modelNotNull) {




            switch(sourceId) {
                // Passes the binding's own view field rather than callbackArg_0.
                case 2: {
                    Model.onClickAcao(imgAcaoLinha);
                    break;
                }
                case 1: {
                    Model.onClickEndereco(viewEnderecoBackground);
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.dragMode
        flag 1 (0x2L): model.podeEditar
        flag 2 (0x4L): model.primeiro
        flag 3 (0x8L): model.ultimo
        flag 4 (0x10L): model.endereco
        flag 5 (0x20L): model
        flag 6 (0x40L): null
    flag mapping end*/
}
