/*
 * Carries the use flag and the optional policy list from the launching data. The list starts empty
 * rather than null, so it holds entries only once the reply fills it.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The optional policies handed to the cloud SDK when its use flag is set.
 */
public class LaunchingInnerCommonIndicator extends ValueObject {
    private boolean useFlag;
    private List<String> optionalPolicies = new ArrayList<>();

    public boolean isUseFlag() {
        return useFlag;
    }

    public List<String> getOptionalPolicies() {
        return optionalPolicies;
    }
}
