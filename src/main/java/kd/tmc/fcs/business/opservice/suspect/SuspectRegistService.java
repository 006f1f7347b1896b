/*
 * For every suspect setting in audited status, merges its operation lists with those of all other
 * audited settings for the same target entity. The merged lists are saved as that entity's two
 * operation rule sets. Landing operations come only from settings whose control type is not
 * warning, while check operations come from every setting. The writes run in a new transaction
 * that is rolled back and rethrown on any error.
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

public class SuspectRegistService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // The status is read in process to skip settings that are not audited.
        selector.add("status");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        for (DynamicObject dataEntity : dataEntities) {
            if (BillStatusEnum.AUDIT.getValue().equals(dataEntity.getString("status"))) {
                String entityNumber = dataEntity.getDynamicObject("destentity").getString("number");
                QFilter filter = new QFilter("destentity", "=", entityNumber);
                filter.and("status", "=", BillStatusEnum.AUDIT.getValue());
                // The current setting is excluded because its own lists are taken from the entity
                // in hand rather than from the loaded settings.
                filter.and("id", "!=", dataEntity.getPkValue());
                Map<Object, DynamicObject> otherSets = BusinessDataServiceHelper.loadFromCache("fcs_suspectset", "id,ctrltype,checkop,landingop", new QFilter[]{filter});
                Set<String> landingOP = new HashSet<>(4);
                if (!SuspectCtrlTypeEnum.WARNING.getValue().equals(dataEntity.getString("ctrltype"))) {
                    // 提示不要操作权限汇总
                    landingOP = Arrays.stream(dataEntity.getString("landingop").replaceFirst(",", "").split(",")).collect(Collectors.toSet());
                }
                Set<String> checkOP = Arrays.stream(dataEntity.getString("checkop").replaceFirst(",", "").split(",")).collect(Collectors.toSet());

                for (DynamicObject suspectSet : otherSets.values()) {
                    if (!SuspectCtrlTypeEnum.WARNING.getValue().equals(suspectSet.getString("ctrltype"))) {
                        landingOP.addAll(Arrays.stream(suspectSet.getString("landingop").replaceFirst(",", "").split(",")).collect(Collectors.toSet()));
                    }
                    checkOP.addAll(Arrays.stream(suspectSet.getString("checkop").replaceFirst(",", "").split(",")).collect(Collectors.toSet()));
                }

                // requiresNew gives the rule-set writes a transaction of their own, separate from
                // the surrounding operation's.
                try (TXHandle tx = TX.requiresNew()) {
                    try {
                        // The control rule set is written only when some landing operation was
                        // collected; the generation rule set is always written.
                        if (EmptyUtil.isNoEmpty(landingOP)) {
                            OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "SuspectRepeatCtrl", new ArrayList<>(landingOP));
                        }
                        OpBizRuleSetServiceHelper.saveOpBizRuleSet(entityNumber, "SuspectRepeatGen", new ArrayList<>(checkOP));
                    } catch (Throwable e) {
                        tx.markRollback();
                        throw e;
                    }
                }
            }
        }
    }
}
