/*
 * Makes RadioButtons anywhere in this layout's subtree, not only its direct children, act as one
 * single choice. A hierarchy listener installed at construction walks each added child and hooks
 * every RadioButton to one shared check listener, while addView also reads which buttons arrive
 * already checked. The selection is kept as a view id in checkedId, and each change goes through
 * setCheckedId, which notifies the group's listener. The checking flag is set whenever the group
 * itself toggles buttons, so the shared listener ignores those changes instead of treating them as
 * new selections.
 */
package com.fenrozo.smartwatch.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose radio buttons may be nested inside other view groups.
 */
public class XRadioGroup extends LinearLayout {
    /**
     * Id of the selected button, or -1 (the value of View.NO_ID) when nothing is selected; after
     * construction it is only written through setCheckedId.
     */
    private int checkedId = -1;

    private OnCheckedChangeListener checkedChangeListener;

    /**
     * A single instance shared by every hooked RadioButton, so each button's callback funnels into
     * the same selection logic.
     */
    private CompoundButton.OnCheckedChangeListener buttonCheckListener;
    /**
     * Always installed as the real hierarchy listener; a caller's own listener is stored inside it
     * and called after the group's bookkeeping.
     */
    private HierarchyChangeDelegate hierarchyListener;

    /**
     * True while the group itself checks or unchecks buttons; ButtonCheckListener returns early
     * while it is set, so those changes are not read as new selections or reported twice.
     */
    private boolean checking = false;

    public XRadioGroup(Context context) {
        super(context);
        initListeners();
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListeners();
    }

    private void initListeners() {
        buttonCheckListener = new ButtonCheckListener();
        hierarchyListener = new HierarchyChangeDelegate();
        // Installed through super because this class's setOnHierarchyChangeListener only stores a
        // delegate; every constructor calls this so children added later get hooked.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Stores the selection and notifies the listener even when the id is unchanged, which
     * onFinishInflate relies on to report the inflated selection.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, id);
        }
    }

    /**
     * Recursively clears the check listener from every RadioButton in the removed subtree,
     * mirroring attachButtonListener.
     */
    private void removeButtonListener(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            button.setOnCheckedChangeListener(null);
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                removeButtonListener(group.getChildAt(i));
            }
        }
    }

    private void setChildChecked(int id, boolean checked) {
        // findViewById searches this whole subtree, nested groups included, and returns the first
        // match; an id that matches nothing or a view that is not a RadioButton is ignored.
        View child = findViewById(id);
        if (child != null && child instanceof RadioButton) {
            ((RadioButton) child).setChecked(checked);
        }
    }

    /**
     * Recursively hooks each RadioButton in the added subtree; only the views present at the
     * moment the child is added are walked.
     */
    private void attachButtonListener(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;

            // buttons without an id get one so they can be found again by id
            if (button.getId() == View.NO_ID) {
                button.setId(button.hashCode());
            }

            button.setOnCheckedChangeListener(buttonCheckListener);
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtonListener(group.getChildAt(i));
            }
        }
    }

    /**
     * A button that arrives already checked replaces the current selection: the previous button is
     * unchecked under the checking flag, then the new id is stored and reported. Example: button 4
     * is selected and a layout holding a checked button 9 is added, so 4 is unchecked and
     * checkedId becomes 9.
     */
    private void setViewState(View child) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                checking = true;
                if (checkedId != View.NO_ID) {
                    setChildChecked(checkedId, false);
                }
                checking = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewState(group.getChildAt(i));
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so findViewById in setChildChecked searches only the views
        // already in the group, where the previous selection lives. The other public addView
        // overloads route to this one.
        setViewState(child);
        super.addView(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A selection picked up from checked children during inflation is checked again and
        // reported once inflation ends.
        if (checkedId != View.NO_ID) {
            checking = true;
            setChildChecked(checkedId, true);
            checking = false;
            setCheckedId(checkedId);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }


        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height defaults to WRAP_CONTENT, so child views may
            // omit them.
            if (a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = WRAP_CONTENT;
            }
            if (a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = WRAP_CONTENT;
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass the check.
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Runs for any state change, checked or not, and makes the changed button the
            // selection. Example: button 1 is selected and the user taps button 2; its callback
            // unchecks 1 under the checking flag, so 1's own callback returns early, then
            // checkedId becomes 2 and the listener hears once.
            if (checking) {
                return;
            }

            checking = true;
            if (checkedId != View.NO_ID) {
                setChildChecked(checkedId, false);
            }
            checking = false;

            int id = compoundButton.getId();
            setCheckedId(id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.checkedChangeListener = onCheckedChangeListener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void check(int id) {
        // Reselecting the current id returns without notifying; NO_ID is let through so clearCheck
        // always unchecks and reports.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        // Example: checkedId is 3 and check(5) runs; 3 is unchecked and 5 checked while checking
        // is set, so neither button's callback reacts, and then a single notification for 5
        // follows.
        checking = true;
        if (checkedId != View.NO_ID) {
            setChildChecked(checkedId, false);
        }

        if (id != View.NO_ID) {
            setChildChecked(id, true);
        }
        checking = false;

        setCheckedId(id);
    }

    public void clearCheck() {
        check(View.NO_ID);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener onHierarchyChangeListener) {
        // Keeps the internal listener installed and only swaps the delegate it forwards to.
        hierarchyListener.setDelegate(onHierarchyChangeListener);
    }

    private class HierarchyChangeDelegate implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Hooks the new subtree before the caller's listener hears of it.
            attachButtonListener(child);
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            removeButtonListener(child);
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }

        public void setDelegate(OnHierarchyChangeListener onHierarchyChangeListener) {
            this.delegate = onHierarchyChangeListener;
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return XRadioGroup.class.getName();
    }
}
