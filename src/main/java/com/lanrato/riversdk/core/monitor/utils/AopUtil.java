/*
 * Builds the properties of a clicked view for tracking and writes them into a caller's map under
 * view_id, screen_name, view_content, view_type and view_container. The screen comes from the
 * view's context chain or a view tag, and the id from a tag or the resource entry name. Type names
 * from platform, support, AndroidX and Material packages collapse to short names such as "Button",
 * while other classes keep their canonical name. Optional library classes are probed with
 * Class.forName, so their absence just skips a check. Text for containers is gathered by walking
 * visible children and joining their text with "-".
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanrato.riversdk.core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class AopUtil {
    /**
     * Package prefixes are kept with dots written as "##" and matched against a class name
     * converted the same way. For example, android.widget.Button becomes android##widget##Button,
     * which starts with android##widget.
     */
    private static ArrayList<String> sOSViewPackage = new ArrayList<String>() {
        {
            add("android##widget");
            add("android##support##v7##widget");
            add("android##support##design##widget");
            add("android##support##text##emoji##widget");
            add("androidx##appcompat##widget"); // AndroidX
            add("androidx##emoji##widget"); // AndroidX
            add("androidx##cardview##widget"); // AndroidX
            add("com##google##android##material");
        }
    };

    /**
     * 注入点击事件信息，控件信息和点击界面信息
     *
     * @param object  当前类
     * @param view    点击的控件
     */
    public static boolean injectClickInfo(Object object, View view, Map<String, Object> p, boolean pressed) {

        // Returns false when nothing should be tracked: a null view or map, or a checkable view
        // (CheckBox, RadioButton, ToggleButton, other CompoundButton, RatingBar) when pressed is
        // false. In that case p may already hold view_id and screen_name.
        if (view == null || p == null) {
            return false;
        }

        // view_id and screen_name are written before the type checks, so they stay in the map even
        // when a checkable view later returns false.
        Activity activity = getActivityFromContext(view.getContext(), view);

        String idString = getViewId(view);
        if (!TextUtils.isEmpty(idString)) {
            p.put("view_id", idString);
        }

        if (activity != null) {
            p.put("screen_name", activity.getClass().getSimpleName());
        }

        CharSequence viewText = null;
        // The canonical name is the default type; for anonymous classes it is null, and
        // getViewType then falls back to the short name passed in.
        String viewType = view.getClass().getCanonicalName();
        // Branch order matters: CheckBox, RadioButton and ToggleButton are CompoundButtons, every
        // CompoundButton is a Button, and Button and CheckedTextView are TextViews. Spinner must
        // come before the general ViewGroup branch.
        if (view instanceof CheckBox) {
            if (!pressed) {
                return false;
            }

            CheckBox checkBox = (CheckBox) view;
            viewType = getViewType(viewType, "CheckBox");
            viewText = checkBox.getText();
        } else if (view instanceof RadioButton) {
            if (!pressed) {
                return false;
            }

            RadioButton radioButton = (RadioButton) view;
            viewType = getViewType(viewType, "RadioButton");
            viewText = radioButton.getText();
        } else if (view instanceof ToggleButton) {
            if (!pressed) {
                return false;
            }

            viewType = getViewType(viewType, "ToggleButton");
            viewText = getCompoundButtonText(view);
        } else if (view instanceof CompoundButton) { // switch兼容需要
            if (!pressed) {
                return false;
            }
            // Switch and SwitchCompat are told apart by reflection here, and their text is the on
            // or off label that matches the checked state.
            viewType = getViewTypeByReflect(view);
            viewText = getCompoundButtonText(view);
        } else if (view instanceof Button) {
            viewType = getViewType(viewType, "Button");
            Button button = (Button) view;
            viewText = button.getText();
        } else if (view instanceof CheckedTextView) {
            viewType = getViewType(viewType, "CheckedTextView");
            viewText = ((CheckedTextView) view).getText();
        } else if (view instanceof TextView) {
            viewType = getViewType(viewType, "TextView");
            viewText = ((TextView) view).getText();
        } else if (view instanceof ImageView) {
            viewType = getViewType(viewType, "ImageView");
            ImageView imageView = (ImageView) view;
            if (!TextUtils.isEmpty(imageView.getContentDescription())) {
                viewText = imageView.getContentDescription().toString();
            }
        } else if (view instanceof RatingBar) {
            if (!pressed) {
                return false;
            }
            viewType = getViewType(viewType, "RatingBar");
            RatingBar ratingBar = (RatingBar) view;
            viewText = String.valueOf(ratingBar.getRating());
        } else if (view instanceof SeekBar) {
            viewType = getViewType(viewType, "SeekBar");
            SeekBar seekBar = (SeekBar) view;
            viewText = String.valueOf(seekBar.getProgress());
        } else if (view instanceof Spinner) {
            viewType = getViewType(viewType, "Spinner");
            try {
                StringBuilder sb = new StringBuilder();
                // traverseView appends "-" after each piece of text, so the last character is cut.
                // For example, "OK-Cancel-" becomes "OK-Cancel".
                viewText = traverseView(sb, (ViewGroup) view);
                // 去除最后一个字符 -
                if (!TextUtils.isEmpty(viewText)) {
                    String temp = viewText.toString();
                    viewText = temp.substring(0, temp.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view instanceof ViewGroup) {
            // 继续分析是否是NavigationView或者CardView
            viewType = getViewGroupTypeByReflect(view);
            viewText = view.getContentDescription();
            if (TextUtils.isEmpty(viewText)) {
                try {
                    StringBuilder sb = new StringBuilder();
                    viewText = traverseView(sb, (ViewGroup) view);
                    // 去除最后一个字符 -
                    if (!TextUtils.isEmpty(viewText)) {
                        String temp = viewText.toString();
                        viewText = temp.substring(0, temp.length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Fallbacks run in order: a TextView hint first, then the view's content description.
        if (TextUtils.isEmpty(viewText)) {
            if (view instanceof TextView) {
                viewText = ((TextView) view).getHint();
            }
        }

        if (TextUtils.isEmpty(viewText)) {
            viewText = view.getContentDescription();
        }

        // This runs after the fallbacks, so an EditText never gets view_content, not even from its
        // hint or description.
        if (view instanceof EditText) {
            // edittext暂时不需要获取里面的内容
            viewText = "";
        }

        if (!TextUtils.isEmpty(viewText)) {
            p.put("view_content", viewText.toString());
        }
        // view_type is always written, while view_content is written only when non-empty.
        p.put("view_type", viewType);

        if (object != null) {
            // view_container is the simple class name of the object passed in, not of the view.
            p.put("view_container", object.getClass().getSimpleName());
        }
        return true;
    }

    /**
     * Checks support CardView, AndroidX CardView, support NavigationView and Material
     * NavigationView in that order, and the first match wins. Since all four packages are in the
     * known list, a match gives the short name, and a custom subclass in the app's own package
     * keeps its canonical name.
     */
    public static String getViewGroupTypeByReflect(View target) {
        String viewType = target.getClass().getCanonicalName();
        Class cardViewClazz = getClassByName("android.support.v7.widget.CardView");
        if (null != cardViewClazz && cardViewClazz.isInstance(target)) {
            viewType = getViewType(viewType, "CardView");
        } else {
            Class cardViewClassAndroidX = getClassByName("androidx.cardview.widget.CardView");
            if (null != cardViewClassAndroidX && cardViewClassAndroidX.isInstance(target)) {
                viewType = getViewType(viewType, "CardView");
            } else {
                Class navigationViewClazz = getClassByName("android.support.design.widget.NavigationView");
                if (null != navigationViewClazz && navigationViewClazz.isInstance(target)) {
                    viewType = getViewType(viewType, "NavigationView");
                } else {
                    Class navigationViewClassMaterial = getClassByName("com.google.android.material.navigation.NavigationView");
                    if (null != navigationViewClassMaterial && navigationViewClassMaterial.isInstance(target)) {
                        viewType = getViewType(viewType, "NavigationView");
                    }
                }

            }
        }
        return viewType;
    }

    /**
     * Walks the children depth first, skipping any that are not VISIBLE. Nested ViewGroups are
     * only recursed into, and their own description is ignored. Each non-empty leaf text is
     * followed by "-". The returned string holds everything in sb, including text it already had
     * before the call.
     */
    public static String traverseView(StringBuilder sb, ViewGroup target) {
        try {
            if (sb == null) {
                sb = new StringBuilder();
            }
            if (target == null) {
                return sb.toString();
            }

            int count = target.getChildCount();
            View childView;
            for (int i = 0; i < count; i++) {
                childView = target.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    if (childView instanceof ViewGroup) {
                        traverseView(sb, (ViewGroup) childView);
                    } else {
                        String text = getViewText(childView);
                        if (!TextUtils.isEmpty(text)) {
                            sb.append(text).append("-");
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and returns whatever text was collected up to that
        // point.
        return sb != null ? sb.toString() : "";
    }

    /**
     * An Activity context is used directly, and a ContextWrapper chain is unwrapped through
     * getBaseContext until an Activity or a non-wrapper is found. The view tag is consulted only
     * when the context is neither. A null context or any failure gives null.
     */
    public static Activity getActivityFromContext(Context context, View view) {
        Activity result = null;
        try {
            if (context == null) {
                return result;
            }
            if (context instanceof Activity) {
                result = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    result = (Activity) context;
                }
            } else {
                if (view != null) {
                    Object object = view.getTag(R.id.river_data_monitor_tag_view_activity);
                    if (object != null && object instanceof Activity) {
                        result = (Activity) object;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A String tag overrides the resource name; for example, a view with id R.id.submit_btn and no
     * tag gives "submit_btn". Any exception, such as a non-String tag or a missing resource, is
     * swallowed, and the value assigned so far is returned, often null.
     */
    public static String getViewId(View view) {
        String idString = null;
        try {
            idString = (String) view.getTag(R.id.river_data_monitor_tag_view_id);
            if (TextUtils.isEmpty(idString)) {
                if (view.getId() != View.NO_ID) {
                    idString = view.getContext().getResources()
                            .getResourceEntryName(view.getId());
                }
            }
        } catch (Exception e) {
        }
        return idString;
    }

    /**
     * Returns the short name only for known library packages: getViewType("android.widget.Button",
     * "Button") gives "Button", while "com.app.MyButton" is returned unchanged. An empty viewType
     * returns type, and an empty type returns viewType.
     */
    public static String getViewType(String viewType, String type) {
        if (TextUtils.isEmpty(viewType)) {
            return type;
        }

        if (TextUtils.isEmpty(type)) {
            return viewType;
        }

        if (isOSViewByPackage(viewType)) {
            return type;
        } else {
            return viewType;
        }
    }

    private static boolean isOSViewByPackage(String viewType) {
        if (TextUtils.isEmpty(viewType)) {
            return false;
        }

        viewType = viewType.replace(".", "##");

        for (String type : sOSViewPackage) {
            if (viewType.startsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls getTextOn or getTextOff depending on the checked state. A class without these public
     * methods, a non-String result or any other exception gives "UNKNOWN".
     */
    public static String getCompoundButtonText(View view) {
        try {
            Method method = null;
            if (((CompoundButton) view).isChecked()) {
                method = view.getClass().getMethod("getTextOn");
            } else {
                method = view.getClass().getMethod("getTextOff");
            }
            return (String) method.invoke(view);
        } catch (Exception ex) {
            return "UNKNOWN";
        }
    }

    /**
     * Tries platform Switch first, then support SwitchCompat, then AndroidX SwitchCompat. Without
     * a match it keeps the canonical name, which for an anonymous class is null.
     */
    public static String getViewTypeByReflect(View view) {
        String viewType = view.getClass().getCanonicalName();
        Class switchClazz = getClassByName("android.widget.Switch");
        if (null != switchClazz && switchClazz.isInstance(view)) {
            viewType = getViewType(viewType, "Switch");
        } else {
            // android.support.v7.widget.SwitchCompat
            // androidx.appcompat.widget.SwitchCompat
            Class switchClassAndroidSupport = getClassByName("android.support.v7.widget.SwitchCompat");
            if (null != switchClassAndroidSupport && switchClassAndroidSupport.isInstance(view)) {
                viewType = getViewType(viewType, "SwitchCompat");
            } else {
                Class switchClassAndroidX = getClassByName("androidx.appcompat.widget.SwitchCompat");
                if (null != switchClassAndroidX && switchClassAndroidX.isInstance(view)) {
                    viewType = getViewType(viewType, "SwitchCompat");
                }
            }
        }
        return viewType;
    }

    /**
     * 根据类名获取其Class实例
     */
    private static Class<?> getClassByName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Gives the text of one leaf view for traverseView. It returns an empty string for an
     * EditText, for a view without any text, hint or description, and on any failure, and never
     * returns null.
     */
    public static String getViewText(View view) {
        if (view instanceof EditText) {
            return "";
        }

        try {
            Class switchCompatClazz = null;
            // The support SwitchCompat is tried first, and the AndroidX one only when the support
            // class is absent.
            try {
                switchCompatClazz = Class.forName("android.support.v7.widget.SwitchCompat");
            } catch (Exception e) {
            }
            if (switchCompatClazz == null) {
                try {
                    switchCompatClazz = Class.forName("androidx.appcompat.widget.SwitchCompat");
                } catch (Exception e) {
                }
            }
            CharSequence text = null;
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                text = checkBox.getText();
            } else if (switchCompatClazz != null && switchCompatClazz.isInstance(view)) {
                Method method = null;
                if (((CompoundButton) view).isChecked()) {
                    method = view.getClass().getMethod("getTextOn");
                } else {
                    method = view.getClass().getMethod("getTextOff");
                }
                text = (String) method.invoke(view);
            } else if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                text = radioButton.getText();
            } else if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                if (toggleButton.isChecked()) {
                    text = toggleButton.getTextOn();
                } else {
                    text = toggleButton.getTextOff();
                }
            } else if (view instanceof Button) {
                Button button = (Button) view;
                text = button.getText();
            } else if (view instanceof CheckedTextView) {
                CheckedTextView textView = (CheckedTextView) view;
                text = textView.getText();
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = textView.getText();
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (!TextUtils.isEmpty(imageView.getContentDescription())) {
                    text = imageView.getContentDescription().toString();
                }
            } else {
                // Views of any other type fall back to their content description.
                text = view.getContentDescription();
            }

            if (TextUtils.isEmpty(text)) {
                if (view instanceof TextView) {
                    text = ((TextView) view).getHint();
                }
            }
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            return text.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads a class name from two tags, and the second tag wins when it is non-empty. The method
     * returns a new instance made through the no-argument constructor, not an existing object. Any
     * failure, including a class without an accessible no-argument constructor, gives null.
     */
    public static Object getFragmentFromView(View view) {
        try {
            if (view == null) {
                return null;
            }
            String fragmentName = (String) view.getTag(R.id.river_data_monitor_tag_view_fragment_name);
            String fragmentName2 = (String) view.getTag(R.id.river_data_monitor_tag_view_fragment_name2);
            if (!TextUtils.isEmpty(fragmentName2)) {
                fragmentName = fragmentName2;
            }
            if (TextUtils.isEmpty(fragmentName)) {
                return null;
            }

            Class<?> fragmentClass = Class.forName(fragmentName);
            return fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
