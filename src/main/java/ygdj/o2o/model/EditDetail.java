package ygdj.o2o.model;

/**
 * Marks a record that can be shown in an edit screen. User implements it; it has no members.
 */
public interface EditDetail {
}
