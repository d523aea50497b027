/*
 * Default IResVisitorFactory that does nothing: all three create methods return null and prefetch
 * is a no-op. localExistResource reports true, and both string methods return null, so
 * TResourceManager falls back to its <id> strings. Concrete factories extend it and override only
 * what their resource type supports.
 */
package com.dorraria.itlp.cycii.business.resource.factory;

import com.dorraria.itlp.cycii.business.resource.type.IResListOption;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitor;
import com.dorraria.itlp.cycii.business.resource.type.IResVisitorFactory;
import com.dorraria.itlp.cycii.business.resource.type.TResVisitorInfo;
import com.dorraria.itlp.cycii.business.type.TError;
import com.dorraria.itlp.cycii.business.type.TResPath;

public class TResVisitorFactoryBase implements IResVisitorFactory {

    @Override
    public IResVisitor createVisitor(TResPath aPath, IResListOption aOpertion, TError aError) {
        return null;
    }

    @Override
    public IResVisitor createNewVisitor(TResVisitorInfo aInfo, TError aError) {
        return null;
    }

    @Override
    public IResVisitor createMoreVisitor(TResVisitorInfo aInfo, TError aError) {
        return null;
    }

    @Override
    public void prefetchResource(TResPath aPath, TError aError) {
        
    }

    /**
     * Answers true, so a type without a real check counts as present locally.
     */
    @Override
    public boolean localExistResource(TResPath aPath) {
        return true;
    }

    @Override
    public String goodStringOfResource(TResPath aPath) {
        return null;
    }

    @Override
    public String detailStringOfResource(TResPath aPath) {
        return null;
    }

}
