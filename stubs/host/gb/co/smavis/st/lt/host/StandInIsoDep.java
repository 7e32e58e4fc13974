package gb.co.smavis.st.lt.host;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** Shadow of IsoDep that hands each command to the placed stand-in card. */
@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        return StandInCard.transceive(data);
    }
}
