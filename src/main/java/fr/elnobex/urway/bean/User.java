/*
 * Declares an empty user bean class with no fields, constructors or methods.
 */
package fr.elnobex.urway.bean;

public class User {
}
