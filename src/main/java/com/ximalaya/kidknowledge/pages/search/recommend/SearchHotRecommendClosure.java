/*
 * Carries the arguments of one LayoutInflater.inflate call from
 * SearchHotRecommendViewBinder.onCreateViewHolder into InflateAspect's around advice. When the
 * advice proceeds, run does the real inflation.
 */
package com.ximalaya.kidknowledge.pages.search.recommend;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SearchHotRecommendClosure extends AroundClosure {
    public SearchHotRecommendClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots are read in the order onCreateViewHolder packs them. The layout id and attach flag
        // arrive boxed and are unboxed with Conversions.
        Object ret = SearchHotRecommendViewBinder.inflateView((SearchHotRecommendViewBinder) state[0],
                (LayoutInflater) state[1],
                Conversions.intValue(state[2]),
                (ViewGroup) state[3],
                Conversions.booleanValue(state[4]),
                (JoinPoint) state[5]);
        return ret;
    }
}
