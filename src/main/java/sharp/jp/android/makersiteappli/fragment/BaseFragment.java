/*
 * Common fragment base whose onCreate only delegates to androidx Fragment, adding no behaviour.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
