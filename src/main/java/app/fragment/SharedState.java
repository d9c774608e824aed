package app.fragment;

import android.support.v4.app.g;
import android.view.View;

import com.lanmedex.saadfollowapp.Adapter.recycler.ListAdapter;

/**
 * This class stores some variables to be global which the methods can use theme anywhere
 */

public class SharedState extends g implements View.OnClickListener {

    public static Boolean enabled = false;
    public static ListAdapter cachedList = null;

}
