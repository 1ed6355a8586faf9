/*
 * Carries the arguments of the fragment's layout inflate call from
 * SearchRecommendFragment.onCreateView into InflateAspect's around advice. When the advice
 * proceeds, run inflates the layout.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SearchRecommendClosure extends AroundClosure {
    public SearchRecommendClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are read in the order onCreateView packs them. The layout id and attach flag
        // arrive boxed and are unboxed with Conversions before inflateView runs.
        Object ret = SearchRecommendFragment.inflateView((SearchRecommendFragment) state[0],
                (LayoutInflater) state[1],
                Conversions.intValue(state[2]),
                (ViewGroup) state[3],
                Conversions.booleanValue(state[4]),
                (JoinPoint) state[5]);
        return ret;
    }
}
