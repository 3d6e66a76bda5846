package com.quaneno.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Radio group laid out as a grid that keeps at most one direct AppCompatRadioButton child checked.
 * Other button types, and buttons nested deeper, get no check listener and are not tracked.
 */
public class RadioGridGroup extends GridLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener childCheckedListener;
    // when true, check changes of the children are ignored; prevents recursion while buttons are toggled here
    private boolean updatingChecks = false;
    // hooks added/removed radio buttons and forwards to a listener set from outside
    private PassThroughHierarchyListener hierarchyChangeListener;
    // listener to register
    private OnCheckedChangeListener checkedChangeListener;

    // constructors redirect to the parent's ones and register the internal listeners
    public RadioGridGroup(Context context) {
        super(context);

        initChildListeners();
    }

    public RadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initChildListeners();
    }

    private void initChildListeners() {
        // creates internal listeners
        childCheckedListener = new ChildCheckedListener();
        hierarchyChangeListener = new PassThroughHierarchyListener();

        // registers pass-through tracker that will be used to call our listener that handle checked changes
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    /**
     * Next id to hand out. It starts at 1 and is shared by all instances in the process.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * Compare-and-set retries when another thread moved the counter first. Ids stay in
     * 1..0x00FFFFFF, below resource ids, whose top byte is nonzero. Example: with the counter at
     * 0x00FFFFFF, that value is returned and the counter resets to 1, so ids repeat after about
     * 16.7 million calls.
     */
    public static int generateViewId() {
        while (true) {
            final int result = nextViewId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    // we apply new checked ID
    private void setCheckedId(int id) {
        // Stored before notifying, so the listener reads the new value through
        // getCheckedCheckableImageButtonId. The listener is called even when the id is unchanged.
        checkedId = id;

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    public void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof AppCompatRadioButton) {
            final AppCompatRadioButton button = (AppCompatRadioButton) child;

            // An already checked button replaces the selection. The old button is unchecked
            // quietly so its change is not reported, and this runs before super.addView. With
            // several checked buttons, the last one added wins.
            if (button.isChecked()) {

                updatingChecks = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                updatingChecks = false;
                // A button made in code gets its id here, so the selection records it.
                if (button.getId() == View.NO_ID) button.setId(generateViewId());
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    // will check programmatically whatever radio button with provided id
    public void check(int id) {
        // if view already checked, skip
        if (id != -1 && (id == checkedId)) {
            return;
        }

        // updatingChecks stays false here, so each toggle also runs ChildCheckedListener, which
        // calls setCheckedId before the final call below. An id of -1 leaves nothing checked.
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        if (id != -1) {
            setButtonChecked(id, true);
        }

        setCheckedId(id);
    }

    // will clear radio group from any selection
    public void clearCheck() {
        check(-1);
    }

    // returns currently checked radio button ID
    public int getCheckedCheckableImageButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // the correct state of the radio group is enforced during inflate after all the children have been added.
        if (checkedId != -1) {
            // Set quietly so the child listener stays silent; setCheckedId then notifies once.
            updatingChecks = true;
            setButtonChecked(checkedId,  true);
            updatingChecks = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of GridLayout's.
        event.setClassName(RadioGridGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGridGroup.class.getName());
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGridGroup group, int checkedId);
    }

    /**
     * Only one listener is kept; a later call replaces it and null removes it.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        checkedChangeListener = onCheckedChangeListener;
    }

    // handle child views changes to apply (or erase, if child removed) listener that tracks its checked state change
    // redirect to given listener if provided
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        hierarchyChangeListener.delegateListener = onHierarchyChangeListener;
    }

    // sets the checked state of the radio button with the given id, if there is one
    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches the whole subtree. Views that are not AppCompatRadioButton are
        // ignored.
        View radio = findViewById(id);
        if (radio != null && radio instanceof AppCompatRadioButton) {
            ((AppCompatRadioButton) radio).setChecked(checked);
        }
    }

    private class ChildCheckedListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * isChecked is not read: any state change of a tracked button, an uncheck included, makes
         * that button's id the checked one.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (updatingChecks) {
                return;
            }

            updatingChecks = true;

            // we clear previously checked radio button, if new checked item appears
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }

            updatingChecks = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    // listens to hierarchy changes so added radio buttons get the check listener and removed ones lose it
    private class PassThroughHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        // if set, calls are passed on to it as well
        private ViewGroup.OnHierarchyChangeListener delegateListener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // A CompoundButton holds one check listener, so any listener the button already had is
            // replaced. Id -1 is View.NO_ID.
            if (parent == RadioGridGroup.this && child instanceof AppCompatRadioButton) {
                // give the button a unique id if it has none
                if (child.getId() == -1) {
                    child.setId(RadioGridGroup.generateViewId());
                }

                ((AppCompatRadioButton) child).setOnCheckedChangeListener(childCheckedListener);
            }

            if (delegateListener != null) {
                delegateListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioGridGroup.this && child instanceof AppCompatRadioButton) {
                ((AppCompatRadioButton) child).setOnCheckedChangeListener(null);
            }

            if (delegateListener != null) {
                delegateListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
