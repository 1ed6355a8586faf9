/*
 * Carries the arguments of the layout inflate call through the inflater aspect. When the aspect
 * proceeds, it unpacks them and performs the inflation.
 */
package com.ximalaya.kidknowledge.pages.login.captcha;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateClosure extends AroundClosure {

    public InflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args)  {
        // Reads only the captured state, whose slot order is fixed by createContentView; the args
        // parameter is ignored.
        Object[] state = this.state;
        CaptchaDialog captchaDialog = (CaptchaDialog) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        // The int and boolean were boxed with Conversions and are unboxed the same way here.
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        return CaptchaDialog.inflateView(captchaDialog, inflater, resource, root, attachToRoot, (JoinPoint) state[5]);
    }
}
