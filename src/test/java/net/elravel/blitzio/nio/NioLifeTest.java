/*
 * Runs the shared LifeTestBase checks against a NioLife built by newLife.
 */
package net.elravel.blitzio.nio;

import net.elravel.blitzio.BlitzServerLife;
import net.elravel.blitzio.LifeTestBase;

public class NioLifeTest extends LifeTestBase {

    @Override
    protected BlitzServerLife newLife() {
        return new NioLife();
    }
}
