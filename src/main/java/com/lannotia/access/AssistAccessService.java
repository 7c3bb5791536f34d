package com.lannotia.access;

import accessibility.AccessServiceBase;

/**
  Accessibility service of the agent.
  */
public class AssistAccessService extends AccessServiceBase {

}
