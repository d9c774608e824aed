package app.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lanmedex.saadfollowapp.Adapter.recycler.ListAdapter;

/**
 * This class stores some variables to be global which the methods can use theme anywhere
 */

public class SharedState extends Fragment implements View.OnClickListener {

    public static Boolean enabled = false;
    public static ListAdapter cachedList = null;

    @Override
    public void onClick(View v) {
    }

}
