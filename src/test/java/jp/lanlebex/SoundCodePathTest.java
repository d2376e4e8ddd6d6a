package jp.lanlebex;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoundCodePathTest {

    @Test
    public void heardCodeEndsInTheServersUrlAndNameAndAnUnknownOneInNoService() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            LanleBexManager manager = LanleBexManagerFactory.getSharedManager(RuntimeEnvironment.getApplication());
            // Only the last callback is checked, the one that ended the hearing.
            List<String> said = SoundCodeExample.hear(manager, 1201);
            assertEquals("onEndFetching LANLEBEX_FORMAT_TYPE_MINIS 1201 url=https://www.brand-store.example/fair/spring name=Spring fair",
                    said.get(said.size() - 1));
            // The same shared manager hears the second code.
            said = SoundCodeExample.hear(manager, 4321);
            assertEquals("onErrorFetching LANLEBEX_FORMAT_TYPE_MINIS 4321 LanleBexErrorNoService: No service:4321",
                    said.get(said.size() - 1));
        } finally {
            server.stop();
        }
    }
}
