/*
 * Unregistering a suspect setting rebuilds the operation rule sets of its destination entity from
 * the other audited settings on that entity. If none remain, both the SuspectRepeatGen and
 * SuspectRepeatCtrl rule sets are deleted. Otherwise SuspectRepeatCtrl is rebuilt from the landing
 * operations of non-warning settings and SuspectRepeatGen from the check operations of all of
 * them. Each setting is handled in its own new transaction.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

/**
 * @Description 可疑交易设置反登记；<br/>
 */
public class SuspectUnRegistService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("destentity");
        selector.add("ctrltype");
        selector.add("checkop");
        selector.add("landingop");
        selector.add("enable");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            // The destination entity number is used both to filter the other settings and as the
            // rule set key.
            String entityNumber = dataEntity.getDynamicObject("destentity").getString("number");
            QFilter filter = new QFilter("destentity", "=", entityNumber);
            filter.and("status", "=", BillStatusEnum.AUDIT.getValue());
            filter.and("id", "not in", Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray());
            // Excludes the settings being unregistered in this batch, so the rebuilt rule sets
            // reflect only what remains after them.
            Map<Object, DynamicObject> otherSets = BusinessDataServiceHelper.loadFromCache("fcs_suspectset", "id,ctrltype,checkop,landingop", new QFilter[]{filter});
            // requiresNew makes each setting's rule changes commit on their own; a failure rolls
            // back only the current one and rethrows, so later settings are not processed.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    if (otherSets.isEmpty()) {
                        OpBizRuleSetServiceHelper.deleteOpBizRuleSet(entityNumber, "SuspectRepeatGen");
                        OpBizRuleSetServiceHelper.deleteOpBizRuleSet(entityNumber, "SuspectRepeatCtrl");
                    } else{
                        Set<String> landingOP = new HashSet<>(4);
                        Set<String> checkOP = new HashSet<>(4);
                        for (DynamicObject suspectSet : otherSets.values()) {
                            // Warning-type settings add only check operations, never landing
                            // operations.
                            if (!SuspectCtrlTypeEnum.WARNING.getValue().equals(suspectSet.getString("ctrltype"))) {
                                // The first comma is removed before splitting, e.g. ",save,submit"
                                // gives "save" and "submit"; the set merges operations shared by
                                // several settings.
                                landingOP.addAll(Arrays.stream(suspectSet.getString("landingop").replaceFirst(",", "").split(",")).collect(Collectors.toSet()));
                            }
                            checkOP.addAll(Arrays.stream(suspectSet.getString("checkop").replaceFirst(",", "").split(",")).collect(Collectors.toSet()));
                        }
                        // When no landing operation is collected, SuspectRepeatCtrl is neither
                        // saved nor deleted here.
                        if(EmptyUtil.isNoEmpty(landingOP)){
                            OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "SuspectRepeatCtrl", new ArrayList<>(landingOP));
                        }
                        // SuspectRepeatGen is always saved when other settings exist, since every
                        // setting contributes its check operations.
                        OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "SuspectRepeatGen", new ArrayList<>(checkOP));
                    }
                } catch (Throwable e) {
                    // Marks the new transaction for rollback before rethrowing, so partial rule
                    // set changes for this entity are discarded.
                    tx.markRollback();
                    throw e;
                }
            }
        }
    }
}
