package test;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

/**
 * A switch; its ports are PortObjects whose parentKey is the switch name.
 */
public class SwitchObject extends OpManagerObject
{
}
