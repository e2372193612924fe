package com.ixleto.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.activity.HomeAgentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentLoginTest {

    @Test
    public void rightPasswordOpensTheAgentArea() {
        HomeAgentsActivity agents = TestSupport.loginAgent("agent@example.com", "agent1234");
        TestSupport.waitFor("start", () -> agents.findViewById(R.id.title_first) != null);
        String title = ((TextView) agents.findViewById(R.id.title_first)).getText().toString();
        System.out.println(title);
        assertTrue(title.endsWith(","));
    }
}
