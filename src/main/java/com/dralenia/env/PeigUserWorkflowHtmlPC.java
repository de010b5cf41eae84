/*
 * Specialises the HTML workflow by swapping its fixed answers for values from the running
 * application: technology JAVA, a warning icon read from a bundled image file, an identity built
 * from preference name and colour plus device fields, and the default security level from
 * preferences. It also starts external processes through the Java runtime.
 */
package com.dralenia.env;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.contansts.PeigTechnology;
import com.dralenia.peig.persistence.PeigPersistenceFile;
import com.dralenia.peig.pictureBoard.ImageProcessor;
import com.dralenia.peig_core.PeigCorePeigId;
import com.dralenia.util.res.PeigRes;

import java.io.IOException;

public class PeigUserWorkflowHtmlPC extends PeigUserWorkflowHtml
{
    public PeigUserWorkflowHtmlPC(WebGuiBase webGui, ImageProcessor<byte[]> imageProcessor, PeigStoreDisc pd,
                                  PeigPersistenceFile pp, PeigRes peigRes)
    {
        super(webGui, imageProcessor, pd, pp, peigRes);
    }

    @Override
    public PeigTechnology getPeigTechnology()
    {
        return PeigTechnology.JAVA;
    }

    @Override
    public byte[] getWarningIcon()
    {
        try
        {
            // A read failure gives null, matching the parent's answer when no icon is available.
            return PeigApplication.getFileAsBuffer("/image/warning.png");
        } catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public PeigCorePeigId getPeigId()
    {
        // Name and colour come from preferences, and getRealColor may be the NOSET value -1 when
        // no colour was loaded; the type string is built by DeviceIdentification from
        // manufacturer, model and product.
        PeigCorePeigId peigCorePeigId = new PeigCorePeigId();
        peigCorePeigId.setPeigName(PeigApplication.getPrefs().getAppName());
        int iColor = PeigApplication.getPrefs().getRealColor();
        Color color = new Color(iColor);
        peigCorePeigId.setPeigColor(color);
        DeviceIdentification di = DeviceIdentification.newInstance();
        di.setManufacturer(Build.MANUFACTURER);
        di.setModel(Build.MODEL);
        di.setProduct(Build.PRODUCT);

        peigCorePeigId.setPeigType(di.stringValue());
        return peigCorePeigId;
    }

    @Override
    public int getDefaultSecurity()
    {
        // Preferences fill unloaded levels with NOSET, so this can return -1.
        return PeigApplication.getPrefs().getSecurityLevel();
    }

    @Override
    public Process exec(String[] path) throws IOException
    {
        // The array goes to Runtime.exec as is, with its first element as the program, so no shell
        // parses the arguments.
        return Runtime.getRuntime().exec(path);
    }
}
