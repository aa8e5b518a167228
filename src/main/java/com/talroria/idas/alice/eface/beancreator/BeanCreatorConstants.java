package com.talroria.idas.alice.eface.beancreator;

/**
 * Shared by the bean creators; they keep their own constants.
 */
interface BeanCreatorConstants {
}
