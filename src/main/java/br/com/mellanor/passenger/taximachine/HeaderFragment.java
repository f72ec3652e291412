/*
 * Fragment that inflates the header layout and sets its title to the phone-confirmation string.
 * addFragment only keeps a reference in customFragment and does not touch the view.
 */
package br.com.mellanor.passenger.taximachine;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HeaderFragment extends Fragment {

    View fragmentView;
    Fragment customFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        fragmentView = inflater.inflate(R.layout.header_acc_kit, container, false);

        TextView txtHeader = ((TextView) fragmentView.findViewById(R.id.txtHeader));
        TextView txtHeaderMessage = ((TextView) fragmentView.findViewById(R.id.txtHeaderMessage));

        // Only the title is set; txtHeaderMessage is looked up but left as the layout defines it.
        txtHeader.setText(R.string.confirmarTelefone);

        return fragmentView;
    }

    public void addFragment(Fragment fragment) {
        customFragment = fragment;
    }
}
