package ygdj.o2o.model;

import java.io.Serializable;

/**
 * The login state App keeps for HomeActivity. Nothing reads a member of it.
 */
public class Login implements Serializable {
}
