/*
 * Fragment base that adds only a protected AppCompatActivity field, which is left unset here.
 */
package us.renmeto.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class ActivityFragment extends Fragment {
    protected AppCompatActivity activity;
}
