/*
 * Runs the shared LifeTestBase checks against a NettyLife built by newLife.
 */
package net.elravel.blitzio.netty;

import net.elravel.blitzio.BlitzServerLife;
import net.elravel.blitzio.LifeTestBase;

public class NettyLifeTest extends LifeTestBase {

    @Override
    protected BlitzServerLife newLife() {
        return new NettyLife();
    }
}
