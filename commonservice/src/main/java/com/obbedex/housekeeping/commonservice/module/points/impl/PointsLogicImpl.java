/*
 * Dispatches named points events to per-event scripts. init copies the injector's map of event
 * name to IPointEventScript into a concurrent map, and must run before userPointsEvent, or the
 * lookup hits a null map. userPointsEvent finds the script, loads the user on the caller's thread
 * and then queues a message on the given processor. That message's execute runs the script with
 * the user, points and IO service, so the reward happens when the processor runs it, not during
 * the call.
 */
package com.obbedex.housekeeping.commonservice.module.points.impl;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.obbedex.housekeeping.basicservice.module.user.IUserService;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.wallet.service.IUserWalletService;
import com.obbedex.housekeeping.commonservice.module.points.IPointsLogic;
import com.obbedex.housekeeping.commonservice.module.points.script.IPointEventScript;
import com.obbedex.mycommon.async.IIoOperServ;
import com.obbedex.mycommon.guice.GuiceKeys;
import com.obbedex.mycommon.msg.IMsgProcessor;
import com.obbedex.mycommon.msg.IoOperMsg;

import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointsLogicImpl implements IPointsLogic {

  protected static final Logger logger = LoggerFactory.getLogger(PointsLogicImpl.class);

  @Inject
  protected Injector _injector;

  @Inject
  IUserService _userService;

  @Inject
  private IUserWalletService _userWalletService;

  protected       Map<String, IPointEventScript>	_eventScriptMap;

  @Inject
  public PointsLogicImpl(){

  }

  @Override
  public void init() throws Exception{

    _eventScriptMap = Maps.newConcurrentMap();

    // Builds a Guice key for Map<String, IPointEventScript> from the raw Map type plus its two
    // type arguments.
    final Key<Map<String, IPointEventScript>> key =  GuiceKeys.getSimpleKey(Map.class, new Type[]{String.class, IPointEventScript.class});
    final Map<String, IPointEventScript> map = (Map<String, IPointEventScript>)this._injector.getInstance(key);
    for (final Map.Entry<String, IPointEventScript> scriptEntry : map.entrySet() ) {
        // The source map's keys are unique and the target is new on each init, so this copies
        // every entry.
        this._eventScriptMap.putIfAbsent(scriptEntry.getKey(),  scriptEntry.getValue());
    }
  }

  @Override
  public void userPointsEvent(long userId, int userType, String eventName, int points, IMsgProcessor msgProcessor, IIoOperServ operServ){

    final IPointEventScript script = this._eventScriptMap.get(eventName);
    // An unknown event name is logged and ignored before any user lookup or queued message.
    if (script == null){
      logger.info("{} 没有该事件的执行程序", eventName);
      return;
    }
    // The user is fetched now, so the queued message carries this entity and not a later reload.
    OrgUserEntity orgUser =  _userService.getOrgUser(userId, userType);
    msgProcessor.put(new IoOperMsg(){
      @Override
      public void execute(){
         script.userPointsEvent(orgUser, points, operServ);
      }
    });

  }



}
