/*
 * Shows one guide page, using the image id and position that GuidePagerAdapter puts in its
 * arguments. It also gives the text view a spoken description made of the "page" string, a 1-based
 * page number and the matching welcome text. getArguments() returns null without those arguments.
 */
package com.brarator.token.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarator.token.R;

public class GuideFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        int imageResId = getArguments().getInt("guideimg");
        // Converted to 1-based for speech and back to 0-based below. Position 0 gives the page
        // string, "1," and welcome[0], so the welcome array needs at least one entry per page.
        int position = getArguments().getInt("guidepos") + 1;
        ImageView imageBackground = rootView.findViewById(R.id.imageView_background);
        imageBackground.setImageResource(imageResId);
        TextView content = rootView.findViewById(R.id.textView_guide);
        content.setContentDescription(getResources().getString(R.string.page) + position + "," + getResources().getStringArray(R.array.welcome)[position - 1]);
        return rootView;
    }
}
