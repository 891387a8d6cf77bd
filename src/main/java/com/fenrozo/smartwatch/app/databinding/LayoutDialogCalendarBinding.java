/*
 * Declares the typed fields and entry points for the calendar dialog layout: a MonthPager, left
 * and right image buttons, and two text views. Every inflate overload funnels into
 * ViewDataBinding.inflateInternal with the layout_dialog_calendar ID. Both bind overloads hand the
 * view and that ID to the data binding library. The overloads without a component use
 * DataBindingUtil.getDefaultComponent(). Being abstract, the class only stores views that a
 * subclass resolves and passes to its constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ldf.calendar.view.MonthPager;
import com.fenrozo.smartwatch.app.R;

public abstract class LayoutDialogCalendarBinding extends ViewDataBinding {
  @NonNull
  public final MonthPager calendarView;

  @NonNull
  public final ImageButton clImgBtnLeft;

  @NonNull
  public final ImageButton clImgBtnRight;

  @NonNull
  public final TextView tvCalendar;

  @NonNull
  public final TextView tvConfirm;

  /**
   * The views arrive already resolved and are stored after the superclass has recorded the
   * component, the root and the local field count.
   */
  protected LayoutDialogCalendarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MonthPager calendarView, ImageButton clImgBtnLeft, ImageButton clImgBtnRight,
      TextView tvCalendar, TextView tvConfirm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarView = calendarView;
    this.clImgBtnLeft = clImgBtnLeft;
    this.clImgBtnRight = clImgBtnRight;
    this.tvCalendar = tvCalendar;
    this.tvConfirm = tvConfirm;
  }

  @NonNull
  public static LayoutDialogCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutDialogCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutDialogCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot pass straight to the inflater, so a true flag attaches the dialog
    // layout to root under the usual LayoutInflater rules.
    return ViewDataBinding.<LayoutDialogCalendarBinding>inflateInternal(inflater, R.layout.layout_dialog_calendar, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LayoutDialogCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes produce no layout params until it is
    // added to a parent.
    return ViewDataBinding.<LayoutDialogCalendarBinding>inflateInternal(inflater, R.layout.layout_dialog_calendar, null, false, component);
  }

  public static LayoutDialogCalendarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutDialogCalendarBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a layout_dialog_calendar layout, because that ID selects which
    // binding the library creates; the result is cast to this type.
    return (LayoutDialogCalendarBinding)bind(component, view, R.layout.layout_dialog_calendar);
  }
}
