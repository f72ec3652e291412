/*
 * Holds typed references to the five views of the detalhes_corrida_endereco_row layout and the
 * DetalhesCorridaEnderecoViewModel bound to them in mModel. Static inflate and bind methods all
 * target that one layout id. A subclass supplies setModel, so callers inflate or bind first and
 * then set the model.
 */
package br.com.mellanor.passenger.taximachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.passageiro.ui.detalhesCorrida.DetalhesCorridaEnderecoViewModel;

public abstract class DetalhesCorridaEnderecoRowBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imgItem;

  @NonNull
  public final TextView txtEndereco;

  @NonNull
  public final View viewBottomDivider;

  @NonNull
  public final View viewBottomLine;

  @NonNull
  public final View viewTopLine;

  /**
   * Only a subclass writes this; getModel returns it, and it is null until a model is set.
   */
  @Bindable
  protected DetalhesCorridaEnderecoViewModel mModel;

  /**
   * The view arguments are stored as given, and _localFieldCount tells the base class how many
   * observable fields the subclass tracks.
   */
  protected DetalhesCorridaEnderecoRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView imgItem, TextView txtEndereco,
      View viewBottomDivider, View viewBottomLine, View viewTopLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgItem = imgItem;
    this.txtEndereco = txtEndereco;
    this.viewBottomDivider = viewBottomDivider;
    this.viewBottomLine = viewBottomLine;
    this.viewTopLine = viewTopLine;
  }

  public abstract void setModel(@Nullable DetalhesCorridaEnderecoViewModel model);

  @Nullable
  public DetalhesCorridaEnderecoViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller adds the returned
    // root view.
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, root, attachToRoot, component);
  }

  @NonNull
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout params are applied.
    return ViewDataBinding.<DetalhesCorridaEnderecoRowBinding>inflateInternal(inflater, R.layout.detalhes_corrida_endereco_row, null, false, component);
  }

  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DetalhesCorridaEnderecoRowBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout instead of creating one.
    return (DetalhesCorridaEnderecoRowBinding)bind(component, view, R.layout.detalhes_corrida_endereco_row);
  }
}
