/*
 * Holds typed references to the seven views of the alterar_percurso_endereco_row layout and the
 * AlterarPercursoEnderecoViewModel bound to them in mModel. Static inflate and bind methods all
 * resolve to that one layout id. A subclass supplies setModel and the code that keeps the views in
 * step with the model, so callers inflate or bind first and then set the model.
 */
package br.com.mellanor.passenger.taximachine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.mellanor.passenger.taximachine.R;
import br.com.mellanor.passenger.taximachine.passageiro.ui.alterarPercurso.AlterarPercursoEnderecoViewModel;

public abstract class AlterarPercursoEnderecoRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAcaoLinha;

  @NonNull
  public final AppCompatImageView imgItem;

  @NonNull
  public final ImageView imgMoverItem;

  @NonNull
  public final TextView txtEndereco;

  @NonNull
  public final View viewBottomLine;

  @NonNull
  public final View viewEnderecoBackground;

  @NonNull
  public final View viewTopLine;

  @Bindable
  protected AlterarPercursoEnderecoViewModel mModel;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass will track; the
   * view arguments arrive already located in the inflated layout and are stored as given.
   */
  protected AlterarPercursoEnderecoRowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgAcaoLinha, AppCompatImageView imgItem, ImageView imgMoverItem,
      TextView txtEndereco, View viewBottomLine, View viewEnderecoBackground, View viewTopLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAcaoLinha = imgAcaoLinha;
    this.imgItem = imgItem;
    this.imgMoverItem = imgMoverItem;
    this.txtEndereco = txtEndereco;
    this.viewBottomLine = viewBottomLine;
    this.viewEnderecoBackground = viewEnderecoBackground;
    this.viewTopLine = viewTopLine;
  }

  /**
   * Storing the model, marking it dirty and scheduling a rebind are left to the concrete subclass.
   */
  public abstract void setModel(@Nullable AlterarPercursoEnderecoViewModel model);

  @Nullable
  public AlterarPercursoEnderecoViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params and the caller must add the
    // returned root view itself.
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, root, attachToRoot, component);
  }

  @NonNull
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AlterarPercursoEnderecoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so no parent layout params are applied to the row.
    return ViewDataBinding.<AlterarPercursoEnderecoRowBinding>inflateInternal(inflater, R.layout.alterar_percurso_endereco_row, null, false, component);
  }

  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AlterarPercursoEnderecoRowBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one.
    return (AlterarPercursoEnderecoRowBinding)bind(component, view, R.layout.alterar_percurso_endereco_row);
  }
}
