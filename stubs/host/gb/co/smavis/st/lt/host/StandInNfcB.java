package gb.co.smavis.st.lt.host;

import android.nfc.tech.NfcB;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/** Shadow of NfcB that hands each command to the placed stand-in card. */
@Implements(NfcB.class)
public class StandInNfcB extends ShadowBasicTagTechnology {

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return StandInCard.transceive(data);
    }
}
