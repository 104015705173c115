/*
 * Shows the terms or rules of one stored offer. It reuses ActivityTerms, whose onCreate sets the
 * layout, then overwrites the title and text from the offer in the database.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Offer;

/**
 * Shows the terms (type 1) or the rules (type 2) of the offer with id "offer_id".
 */
public class ActivityOfferTerms extends ActivityTerms {

    public static final String EXTRA_OFFER_ID = "offer_id";
    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 0 when the extra is missing; an unknown offer leaves the screen as the parent set it
        // up.
        Offer offer = mDb.getOffer(getIntent().getLongExtra(EXTRA_OFFER_ID, 0));
        if (offer != null) {
            // Only 2 selects the rules; a missing extra (default 1) or any other value shows the
            // terms.
            if (getIntent().getIntExtra(EXTRA_TYPE, 1) == 2) {
                showTerms(R.string.rules, offer.rules);
            } else {
                showTerms(R.string.terms, offer.terms);
            }
        }
    }
}
