/*
 * Supplies a Comparator for sorting CheckinFeatureTypes values.
 */
package com.ralrovio.checkin.repository.organization

import com.adcentral.client.model.checkin.CheckinFeatureTypes

// Orders feature types by their declaration order in CheckinFeatureTypes.
class FeatureTypeComparator : Comparator<CheckinFeatureTypes> {
    /**
     * Each comparison looks up both positions with indexOf; an earlier constant yields a negative
     * result, and equal values give 0.
     */
    override fun compare(first: CheckinFeatureTypes, second: CheckinFeatureTypes): Int {
        return compareValues(
            CheckinFeatureTypes.entries.indexOf(first),
            CheckinFeatureTypes.entries.indexOf(second)
        )
    }
}
