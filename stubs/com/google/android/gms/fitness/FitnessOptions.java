/*
 * Stand-in for Google Fit (play-services-fitness), FitnessOptions: the sign-in extension that
 * asks for the Fit scopes of some data types.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fit data types and access an app asks the user for.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> mScopes;

    private FitnessOptions(List<Scope> scopes) {
        mScopes = scopes;
    }

    /** Builds {@link FitnessOptions}. */
    public static final class Builder {
        private final List<Scope> mScopes = new ArrayList<>();

        private Builder() {
        }

        public Builder addDataType(DataType dataType, int access) {
            Scope scope = scopeOf(dataType, access);
            if (!mScopes.contains(scope)) {
                mScopes.add(scope);
            }
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(new ArrayList<>(mScopes));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The OAuth scope that gives that access to the type's data. */
    static Scope scopeOf(DataType dataType, int access) {
        return new Scope("https://www.googleapis.com/auth/fitness." + dataType.getScopeGroup()
                + (access == ACCESS_WRITE ? ".write" : ".read"));
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(mScopes);
    }
}
