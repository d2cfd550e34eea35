package com.pelvemex.api.rest.v310.dto;

/**
 * The paging and time window of a list request; see {@link PageFilterSpec}.
 */
public class VirtualMachineFilterSpec extends PageFilterSpec {
}
